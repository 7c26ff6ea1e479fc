/*
 * Checks the main screen: the redirect to login without a session, the contact list grouped by
 * circle into header and member rows, the side bar, opening a contact, and the navigation menu.
 * adminWithMember prepares the server side by logging in a new member who joins box 10001 with an
 * invite code, then logging in as the fixed admin. As a result, the screen shows that circle with
 * the member in it. position and phoneRow scan the list adapter's items by type to find header and
 * member rows, and text reads a TextView's string.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.hephone.fragment.CycleManageFragment;
import cn.com.telnoto.hephone.fragment.HelpFragment;
import cn.com.telnoto.hephone.fragment.JoinCycleFragment;
import cn.com.telnoto.hephone.fragment.MyCycleFragment;
import cn.com.telnoto.hephone.fragment.RecordFragment;
import cn.com.telnoto.hephone.mview.SideBar;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    /** Logs in a new member who joins box 10001, then its admin; returns the member's phone. */
    public static String adminWithMember() throws Exception {
        // substring(7) keeps the phone from index 7 on, so every member gets a distinct name; for
        // 13812345678 the name ends in 5678.
        String member = newPhone();
        logIn(member, "123456", "成员" + member.substring(7));
        Map<String, Object> params = new HashMap<>();
        params.put("boxId", "10001");
        params.put("inviteCode", "246810");
        // The reply of joinBoxCircle is not checked here; a join that did not happen shows up
        // later when the member row never appears.
        call("joinBoxCircle", params);
        // The admin logs in last, so User.getUser afterwards returns the admin, not the member.
        logIn("13800000001", "123456", "管理员");
        return member;
    }

    /** The position of the first row in the main list that matches, or -1. */
    public static int position(ListView list, java.util.function.Predicate<Object> what) {
        // The adapter is checked on every pass, so a list with no adapter yet gives -1 instead of
        // throwing, and the count is re-read at each step.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (what.test(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    public static int phoneRow(ListView list, String phone) {
        // Only CircleUser rows can match, so circle headers are skipped; every member row scanned
        // before a match must have a non-null phone.
        return position(list, o -> o instanceof CircleUser && ((CircleUser) o).getPhone().equals(phone));
    }

    @Test
    public void userWithoutSessionIsSentToLogin() {
        // No logIn call comes before this build in the test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adminSeesCircleMembersAndOpensContactAndSections() throws Exception {
        String member = adminWithMember();
        String adminName = User.getUser().getName();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_main_list);
        // The wait uses > 0 because row 0 is expected to be a header; the asserts below also check
        // that the member falls inside the 10001 block.
        idleUntil("members of 10001", () -> phoneRow(list, member) > 0);

        int header = position(list, o -> o instanceof Circle && ((Circle) o).getId().equals("10001"));
        ListAdapter adapter = list.getAdapter();
        // Each row holds phone, shown name, name colour resource and icon resource. Resource ids
        // are kept as strings and parsed back with Integer.parseInt. The box row expects the blue
        // colour and box icon, the member the primary colour, and the admin red.
        String[][] rows = {{"20000000001", "我的家", "" + R.color.m_blue, "" + R.drawable.main_box},
                {member, "成员" + member.substring(7), "" + R.color.colorPrimary, "" + R.drawable.main_phone},
                {"13800000001", adminName, "" + R.color.m_red, "" + R.drawable.main_phone}};
        View title = adapter.getView(header, null, list);
        Circle circle = (Circle) adapter.getItem(header);
        // The header title is the circle name followed by its user count in brackets; with 3 users
        // it reads 我的家(3).
        assertEquals("我的家(" + circle.getUsers().size() + ")", text(title, R.id.main_detail_title));
        for (String[] row : rows) {
            int pos = phoneRow(list, row[0]);
            // Each listed row must sit inside its header's block, after the header and at most the
            // user count past it; with the header at 0 and 3 users, that means positions 1 to 3.
            assertTrue(row[0], pos > header && pos <= header + circle.getUsers().size());
            View view = adapter.getView(pos, null, list);
            assertEquals(row[1], text(view, R.id.main_detail_account_name));
            assertEquals(row[0], text(view, R.id.main_detail_account_phone));
            // The expected colour is resolved from the same resources the adapter uses, so both
            // sides compare as ARGB ints.
            assertEquals(activity.getResources().getColor(Integer.parseInt(row[2])),
                    ((TextView) view.findViewById(R.id.main_detail_account_name)).getCurrentTextColor());
            assertEquals(Integer.parseInt(row[3]), shadowOf(((ImageView) view.findViewById(R.id.main_detail_account_img))
                    .getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.call, shadowOf(((ImageView) view.findViewById(R.id.main_detail_call_img))
                    .getDrawable()).getCreatedFromResId());
        }
        // The admin's own row, drawn over a recycled member row, calls no one.
        View own = adapter.getView(phoneRow(list, "13800000001"), adapter.getView(phoneRow(list, member), null, list), list);
        assertFalse(own.findViewById(R.id.main_detail_action_container).performClick());

        // The side bar jumps the list to the circle's header.
        list.setSelection(adapter.getCount() - 1);
        SideBar sideBar = (SideBar) activity.findViewById(R.id.activity_main_sidebar);
        // A single ACTION_DOWN at x=1, y=1 hits the top edge of the bar; the wait below expects
        // that spot to select this circle's header.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleUntil("the list at the header", () -> list.getSelectedItemPosition() == header);

        // Tapping a member opens the contact.
        adapter.getView(phoneRow(list, member), null, list).findViewById(R.id.main_detail_user_container).performClick();
        Intent contact = nextStarted(activity);
        assertEquals(ConnectorActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(member, contact.getStringExtra("phone"));

        // Menu items 0 to 4 map in order to these fragments. Each one opens in
        // NavigationContentActivity, with the fragment's class name as an extra keyed by
        // MainActivity's class name plus "fragmentClassName". Item 5, one past the array, opens
        // RemoteActivity instead.
        Class<?>[] sections = {MyCycleFragment.class, JoinCycleFragment.class, CycleManageFragment.class,
                RecordFragment.class, HelpFragment.class};
        for (int i = 0; i < sections.length; i++) {
            shadowOf(activity).clickMenuItem(i);
            Intent next = nextStarted(activity);
            assertEquals(NavigationContentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(sections[i].getName(), next.getStringExtra(MainActivity.class.getName() + "fragmentClassName"));
        }
        shadowOf(activity).clickMenuItem(sections.length);
        assertEquals(RemoteActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void sideBarDrawsACircleWithoutAName() {
        // The name is the four-letter text "null", not a Java null; the test has no assertion and
        // passes if initList, layout and draw throw nothing.
        Circle circle = new Circle();
        circle.setId("10001");
        circle.setName("null");
        Circle.Update(circle);
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
        bar.initList();
        // The bar is laid out by hand at 40 by 400 pixels to match the bitmap, because a view made
        // outside an activity has no parent to lay it out.
        bar.layout(0, 0, 40, 400);
        bar.draw(new Canvas(Bitmap.createBitmap(40, 400, Bitmap.Config.ARGB_8888)));
    }

    /**
     * The id must name a TextView, or a subclass of one, inside the given view's tree, or the cast
     * fails.
     */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
