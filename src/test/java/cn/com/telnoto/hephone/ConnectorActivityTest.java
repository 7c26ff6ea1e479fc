/*
 * Checks the contact screen, opened with only a "phone" extra. The screen must show that phone,
 * the name as the action bar title, and two tabs, with the records list hidden behind a notice
 * until calls exist. Audio and video calls started there must reach the peer with the matching
 * video flag and launch OutgoingActivity. The chat icon must open ChatRoomActivity, and after the
 * two calls the second tab must list a record for the peer.
 */
package cn.com.telnoto.hephone;

import static cn.com.telnoto.hephone.MainActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.util.HePhoneManagerTest.Peer;

import org.junit.After;
import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConnectorActivityTest extends AppTestBase {

    @After
    public void endCalls() {
        Peer.endCalls();
    }

    @Test
    public void contactShowsTabsAndStartsCallsAndChat() throws Exception {
        MainActivity main = Peer.openMain();
        Peer peer = new Peer("Bob");
        ActivityController<ConnectorActivity> controller = Robolectric.buildActivity(ConnectorActivity.class,
                new Intent().putExtra("phone", peer.phone)).setup();
        ConnectorActivity activity = controller.get();
        assertEquals(peer.phone, ((TextView) activity.findViewById(R.id.connector_phone)).getText().toString());
        assertEquals("Bob", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_container);
        assertEquals(2, tabs.getTabCount());
        assertEquals("详情", tabs.getTabAt(0).getText().toString());
        assertEquals("通话记录", tabs.getTabAt(1).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        ListView records = (ListView) pager.findViewById(R.id.record_list);
        View notice = pager.findViewById(R.id.alert_msg);
        // No calls have been made yet, so the records list is hidden and the notice shown.
        assertEquals(View.GONE, records.getVisibility());
        assertEquals(View.VISIBLE, notice.getVisibility());

        // One round for audio, then one for video; the peer's recorded states are cleared so this
        // round's checks see only its own call.
        for (boolean video : new boolean[]{false, true}) {
            peer.states.clear();
            touch(activity.findViewById(video ? R.id.video_call_container : R.id.phone_call_container));
            peer.await(LinphoneCall.State.IncomingReceived);
            assertEquals(video, peer.call.getRemoteParams().getVideoEnabled());
            Intent outgoing = nextStarted(main);
            assertEquals(OutgoingActivity.class.getName(), outgoing.getComponent().getClassName());
            assertEquals(peer.phone, outgoing.getStringExtra("phone"));
            // The default is the opposite of the expected value, so a missing extra fails in
            // either round.
            assertEquals(video, outgoing.getBooleanExtra("isVideo", !video));
            // Each call is ended and its end awaited before the next round starts a new one.
            Peer.endCalls();
            peer.await(LinphoneCall.State.CallEnd);
        }

        touch(activity.findViewById(R.id.connecotr_img_container));
        Intent chat = nextStarted(main);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peer.phone, chat.getStringExtra("phone"));

        // After pause and resume the second tab must show the list with a first row holding the
        // peer's phone, from the calls made above.
        controller.pause().resume();
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, records.getVisibility());
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(peer.phone, text(records.getAdapter().getView(0, null, records), R.id.record_phone));
    }
}
