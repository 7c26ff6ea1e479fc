/*
 * Drives the circle screens the way a user would: the app's main screen, a menu section opened
 * from it, and the circle detail and edit screens. The tests run against the test server and relay
 * set up by AppTestBase. `mainWith` builds the main screen and waits until the circle with the
 * given id is in its list. `section` clicks a menu item and builds the NavigationContentActivity
 * that the click asked for, because the test must build each started activity itself. Each test
 * checks what the screens show and what the app sends back to the server and to the box.
 */
package cn.com.telnoto.hephone.fragment;

import static cn.com.telnoto.hephone.MainActivityTest.adminWithMember;
import static cn.com.telnoto.hephone.MainActivityTest.position;
import static cn.com.telnoto.hephone.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.hephone.CircleManageDetailActivity;
import cn.com.telnoto.hephone.MainActivity;
import cn.com.telnoto.hephone.NavigationContentActivity;
import cn.com.telnoto.hephone.R;
import cn.com.telnoto.hephone.SaveCircleDetailActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CircleFragmentsTest extends AppTestBase {

    /**
     * Reads the clipboard of the app under test, so a copied invite can be checked and a pasted
     * one can be planted.
     */
    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The main screen of the logged-in user once the circle is loaded. */
    private static ActivityController<MainActivity> mainWith(String circleId) {
        // setup() takes the activity through create, start and resume, so the main screen starts
        // loading circles at once.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = (ListView) main.get().findViewById(R.id.activity_main_list);
        // position returns the index of the first matching row, so a value of 0 or more means the
        // circle's row has been drawn.
        idleUntil("circle " + circleId, () -> position(list,
                o -> o instanceof Circle && ((Circle) o).getId().equals(circleId)) >= 0);
        return main;
    }

    /** Opens the menu's section as the user does. */
    private static NavigationContentActivity section(MainActivity main, int item) {
        // The int is the menu item passed on to clickMenuItem; the tests use 0 for the invite
        // list, 1 for joining and 2 for circle management.
        shadowOf(main).clickMenuItem(item);
        // The menu click only records the intent, and nextStarted hands it over to be built and
        // set up here.
        return Robolectric.buildActivity(NavigationContentActivity.class, nextStarted(main)).setup().get();
    }

    @Test
    public void myCirclesListMembersAndCopyTheInvite() throws Exception {
        String member = adminWithMember();
        NavigationContentActivity activity = section(mainWith("10001").get(), 0);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.fragment_invite_list_item_container);
        TextView invite = (TextView) activity.findViewById(R.id.fragment_invite_textview_invitecode);

        // Nothing is chosen yet, so the button only shows the toast asking for a circle.
        touch(activity.findViewById(R.id.fragment_invite_button_get_invite));
        assertEquals("请选择一个圈子", ShadowToast.getTextOfLatestToast());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        list.expandGroup(0);
        Circle circle = (Circle) adapter.getGroup(0);
        // The group title carries the member count in brackets, taken from the circle's own user
        // list.
        assertEquals("我的家(" + circle.getUsers().size() + ")",
                text(adapter.getGroupView(0, true, null, list), android.R.id.text1));
        boolean found = false;
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            View child = adapter.getChildView(0, i, false, null, list);
            if (text(child, android.R.id.text2).equals(member)) {
                found = true;
                // The label is the fixed prefix plus the member's number from index 7 on; for an
                // 11-character number such as 13800000002 it reads 成员0002.
                assertEquals("成员" + member.substring(7), text(child, android.R.id.text1));
            }
        }
        assertTrue(found);

        // Once the group has been expanded, the same button fills in the invite, with box id 10001
        // and code 246810.
        touch(activity.findViewById(R.id.fragment_invite_button_get_invite));
        String text = "欣视通:设备号/10001/:*246810*";
        assertEquals(text, invite.getText().toString());
        // performLongClick returns true only when a listener handles it; here the listener copies
        // the invite and shows a toast.
        assertTrue(invite.performLongClick());
        assertEquals(text, clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinFillsTheCopiedInviteAndJoinsOrShowsTheServersMessage() throws Exception {
        logIn(newPhone(), "123456", "新成员");
        clipboard().setPrimaryClip(ClipData.newPlainText("invitecode", "欣视通:设备号/10002/:*135790*"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationContentActivity activity = section(main.get(), 1);
        main.pause().stop();
        EditText boxId = (EditText) activity.findViewById(R.id.fragment_join_box_id);
        EditText code = (EditText) activity.findViewById(R.id.fragment_join_invite_code);
        assertEquals("10002", boxId.getText().toString());
        assertEquals("135790", code.getText().toString());

        // A wrong code must leave the form open and show the server's refusal as a toast.
        code.setText("000000");
        touch(activity.findViewById(R.id.fragment_joing_submit));
        idleUntil("the server's message", () -> "邀请码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        code.setText("135790");
        touch(activity.findViewById(R.id.fragment_joing_submit));
        idleUntil("the join", activity::isFinishing);
        main.restart().start().resume();
        ListView list = (ListView) main.get().findViewById(R.id.activity_main_list);
        idleUntil("circle 10002 on the main screen", () -> position(list,
                o -> o instanceof Circle && ((Circle) o).getId().equals("10002")) >= 0);
    }

    @Test
    public void refusedBoxConfigShowsTheServersMessageOnceOverTheStoredCircle() throws Exception {
        User user = logIn("13800000001", "123456", "管理员");
        mainWith("10001");
        // An expired session, once stored, makes the server refuse the detail screen's box-config
        // request.
        user.setSession("expired");
        User.update(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleManageDetailActivity.class).putExtra("id", "10001");
        int before = ShadowToast.shownToastCount();
        for (int i = 1; i <= 2; i++) {
            CircleManageDetailActivity detail = Robolectric.buildActivity(CircleManageDetailActivity.class, intent).setup().get();
            // Each pass must add exactly one toast, so the first screen's refusal cannot satisfy
            // the second pass.
            int shown = before + i;
            idleUntil("the refusal", () -> ShadowToast.shownToastCount() == shown
                    && "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
            // Even when refused, the screen still shows the circle's name from the stored circle.
            assertEquals("我的家", text(detail.getWindow().getDecorView(), R.id.container_name_value));
        }
        // This waits for any late toast to be posted; the count must stay at exactly two, one for
        // each opened screen.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void manageCircleSavesAContactNumberAndRefreshesTheBox() throws Exception {
        logIn("13800000001", "123456", "管理员");
        DatagramSocket box = new DatagramSocket();
        box.setSoTimeout(15000);
        byte[] heart = "R_20000000001\005heart".getBytes();
        box.send(new DatagramPacket(heart, heart.length, InetAddress.getLoopbackAddress(), relay.getPort()));
        // Another phone of the admin's has set the first two contacts.
        String[] numbers = {newPhone(), newPhone(), newPhone()};
        Map<String, Object> keys = new HashMap<>();
        keys.put("key01Nbr", numbers[0]);
        keys.put("key02Nbr", numbers[1]);
        Map<String, Object> params = new HashMap<>();
        params.put("boxId", "10001");
        params.put("configString", keys);
        // The server already holds contacts 1 and 2 before the screen opens, so the detail must
        // show them and leave contact 3 empty.
        call("setBoxConfig", params);
        MainActivity main = mainWith("10001").get();
        NavigationContentActivity activity = section(main, 2);
        RecyclerView circles = (RecyclerView) activity.findViewById(R.id.fragment_cycle_manage_cycles_container);
        // The admin has one circle, so exactly one row is expected.
        idleUntil("the circle rows", () -> circles.getChildCount() == 1);
        assertEquals("我的家", text(circles.getChildAt(0), android.R.id.text1));
        circles.getChildAt(0).performClick();
        Intent detailIntent = nextStarted(activity);
        assertEquals("10001", detailIntent.getStringExtra("id"));

        CircleManageDetailActivity detail;
        synchronized (server) { // a row tapped while the server still works on the box config
            detail = Robolectric.buildActivity(CircleManageDetailActivity.class, detailIntent).setup().get();
            touch(detail.findViewById(R.id.circle_detail_name));
        }
        assertEquals("10001", nextStarted(detail).getStringExtra("id"));
        TextView invite = (TextView) detail.findViewById(R.id.container_invite_value);
        // An invite code appears only once the config reply has been applied, so the fields below
        // are read after it.
        idleUntil("the box config", () -> invite.getText().length() > 0);
        assertEquals("10001", text(detail.getWindow().getDecorView(), R.id.container_id_value));
        assertEquals("我的家", text(detail.getWindow().getDecorView(), R.id.container_name_value));
        assertEquals("246810", invite.getText().toString());
        assertEquals(numbers[0], text(detail.getWindow().getDecorView(), R.id.container_phone1_value));
        assertEquals(numbers[1], text(detail.getWindow().getDecorView(), R.id.container_phone2_value));
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.container_phone3_value));

        touch(detail.findViewById(R.id.circle_detail_phone3));
        Intent editIntent = nextStarted(detail);
        assertEquals("联系人3", editIntent.getStringExtra("saveDetailType"));
        SaveCircleDetailActivity edit = Robolectric.buildActivity(SaveCircleDetailActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.save_activity_detail_value)).setText(numbers[2]);
        // Saving from the edit screen must update the detail's third phone and the server's
        // config.
        shadowOf(edit).clickMenuItem(R.id.save_action_bar_save);

        TextView phone3 = (TextView) detail.findViewById(R.id.container_phone3_value);
        idleUntil("the saved number", () -> phone3.getText().toString().equals(numbers[2]));
        // getBoxConfig is called with the box id alone.
        params.remove("configString");
        JSONObject config = call("getBoxConfig", params).getJSONObject("configString");
        for (int i = 0; i < 3; i++) {
            // For i = 2 the key is "key03Nbr", so all three contacts, including the one just
            // saved, must be stored on the server.
            assertEquals(numbers[i], config.getString("key0" + (i + 1) + "Nbr"));
        }
        DatagramPacket packet = new DatagramPacket(new byte[1400], 1400);
        box.receive(packet);
        // The save must also make the relay send the box a refresh message.
        assertEquals("R_20000000001\005refresh\0051", new String(packet.getData(), 0, packet.getLength()));
        box.close();
    }
}
