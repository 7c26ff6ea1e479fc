/*
 * Checks two menu sections, the call records and help, hosting each one in
 * NavigationContentActivity the way the main menu would. `open` builds that activity with the
 * fragment's class name and a title as extras. The records test writes Record and CircleUser rows
 * straight into storage, then pauses and resumes the section to make it reload. The help test
 * changes the video size through the dialog and checks the screen, GlobalApp and the stored
 * GlobalConfig, and it restores the earlier size at the end.
 */
package cn.com.telnoto.hephone.fragment;

import static cn.com.telnoto.hephone.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.GlobalConfig;
import cn.com.telnoto.entity.Record;
import cn.com.telnoto.hephone.MainActivity;
import cn.com.telnoto.hephone.NavigationContentActivity;
import cn.com.telnoto.hephone.R;
import cn.com.telnoto.util.GlobalApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RecordHelpTest extends AppTestBase {

    /** The section as MainActivity's menu opens it. */
    private static ActivityController<NavigationContentActivity> open(Class<?> fragment) {
        // Both extra keys are prefixed with MainActivity's class name; the section reads which
        // fragment to host from them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationContentActivity.class)
                .putExtra(MainActivity.class.getName() + "fragmentClassName", fragment.getName())
                .putExtra(MainActivity.class.getName() + "title", "section");
        return Robolectric.buildActivity(NavigationContentActivity.class, intent).setup();
    }

    @Test
    public void recordsListsAllCallsNewestFirst() throws Exception {
        ActivityController<NavigationContentActivity> section = open(RecordFragment.class);
        ListView list = (ListView) section.get().findViewById(R.id.record_list);
        View notice = section.get().findViewById(R.id.alert_msg);
        // With no records stored, the list is hidden and the notice is shown in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, notice.getVisibility());

        // Calls made elsewhere while the section is in the background.
        String[] phones = {newPhone(), newPhone(), newPhone()};
        for (String phone : phones) {
            CircleUser user = new CircleUser();
            user.setPhone(phone);
            user.setName("用户" + phone);
            RealmDao.updateObj(user);
            Record record = new Record();
            record.setrId(phone);
            record.setPhone(phone);
            RealmDao.updateObj(record);
            // Spacing the writes a few milliseconds apart lets newest-first order tell the three
            // records apart.
            Thread.sleep(2);
        }

        // Pausing and resuming makes the section read the records again.
        section.pause().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Row i shows phones[2 - i]; row 0 is the last phone stored.
            assertEquals(phones[2 - i], text(list.getAdapter().getView(i, null, list), R.id.record_phone));
        }
        // The name comes from the CircleUser stored with the same phone.
        assertEquals("用户" + phones[2], text(list.getAdapter().getView(0, null, list), R.id.record_name));

        // An unknown caller's record, drawn over a recycled row, shows its own phone and no name.
        Record unknown = new Record();
        unknown.setrId("unknown");
        unknown.setPhone(newPhone());
        RealmDao.updateObj(unknown);
        section.pause().resume();
        // Row 1's view is passed in as the view to reuse, so any name left from that row must be
        // cleared.
        View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals(unknown.getPhone(), text(row, R.id.record_phone));
        assertEquals("", text(row, R.id.record_name));
    }

    @Test
    public void helpShowsTheVersionAndStoresAndAppliesTheVideoSize() {
        // The earlier size is restored in the finally block, so later tests see it unchanged.
        String before = GlobalApp.getVideoSize();
        try {
            NavigationContentActivity activity = open(HelpFragment.class).get();
            assertEquals("1", text(activity.getWindow().getDecorView(), R.id.fragment_help_version_code));
            TextView size = (TextView) activity.findViewById(R.id.fragment_help_video_size);
            assertEquals(before, size.getText().toString());

            size.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView sizes = (ListView) dialog.findViewById(R.id.dialog_list_video);
            // The third entry, index 2, picks "vga".
            sizes.getAdapter().getView(2, null, sizes).performClick();
            assertEquals("vga", size.getText().toString());
            assertEquals("vga", GlobalApp.getVideoSize());
            // The choice is stored in the GlobalConfig row with id "0".
            assertEquals("vga", RealmDao.getObjById(GlobalConfig.class, "0").getmVideoSize());
            assertFalse(dialog.isShowing());

            // Only the in-memory value is set back; the reopened screen still shows "vga", read
            // from the stored config.
            GlobalApp.setVideoSize(before);
            assertEquals("vga", text(open(HelpFragment.class).get().getWindow().getDecorView(),
                    R.id.fragment_help_video_size));
        } finally {
            GlobalApp.setVideoSize(before);
        }
    }
}
