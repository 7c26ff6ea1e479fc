package cn.com.telnoto.hephone;

import static cn.com.telnoto.hephone.MainActivityTest.adminWithMember;
import static cn.com.telnoto.hephone.MainActivityTest.phoneRow;
import static cn.com.telnoto.hephone.MainActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.entity.Record;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.RealmDao;
import cn.com.telnoto.util.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;

import rx.Subscription;

public class ConnectorActivityTest extends AppTestBase {

    @Test
    public void contactShowsTabsAndStartsCallsAndChat() throws Exception {
        String member = adminWithMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView mainList = (ListView) main.findViewById(R.id.activity_main_list);
        idleUntil("members of 10001", () -> phoneRow(mainList, member) > 0);
        Record old = new Record();
        old.setrId("old call");
        old.setPhone(member);
        RealmDao.save(old);

        ConnectorActivity activity = Robolectric.buildActivity(ConnectorActivity.class,
                new Intent().putExtra("phone", member)).setup().get();
        assertEquals(member, ((TextView) activity.findViewById(R.id.connector_phone)).getText().toString());
        assertEquals("成员" + member.substring(7), activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_container);
        assertEquals(2, tabs.getTabCount());
        assertEquals("详情", tabs.getTabAt(0).getText().toString());
        assertEquals("通话记录", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        assertEquals(1, pager.getCurrentItem());
        ListView records = (ListView) pager.findViewById(R.id.record_list);
        assertEquals(1, records.getAdapter().getCount());
        assertEquals(member, text(records.getAdapter().getView(0, null, records), R.id.record_phone));

        List<Object> released = new ArrayList<>();
        Subscription events = RxBus.getDefault().toObservalble(MEvent.class).subscribe(e -> {
            if (String.valueOf(e.getData()).contains(LinphoneCall.State.CallReleased.toString())) {
                released.add(e);
            }
        });
        for (boolean video : new boolean[]{false, true}) {
            activity.findViewById(video ? R.id.video_call_container : R.id.phone_call_container).performClick();
            LinphoneCall call = HePhoneManager.getLc().getCurrentCall();
            assertEquals(member + "_1", call.getRemoteAddress().getUserName());
            assertEquals(video, call.getCurrentParamsCopy().getVideoEnabled());
            Intent outgoing = nextStarted(main);
            assertEquals(OutgoingActivity.class.getName(), outgoing.getComponent().getClassName());
            assertEquals(member, outgoing.getStringExtra("phone"));
            assertEquals(video, outgoing.getBooleanExtra("isVideo", !video));
            // Nobody answers this member's phone: the call ends in an error, whose events (posted
            // with a delay) must be out before the next test.
            int n = video ? 2 : 1;
            idleUntil("the call's end", () -> released.size() == n);
        }
        events.unsubscribe();

        activity.findViewById(R.id.connecotr_img_container).performClick();
        Intent chat = nextStarted(main);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(member, chat.getStringExtra("phone"));
    }
}
