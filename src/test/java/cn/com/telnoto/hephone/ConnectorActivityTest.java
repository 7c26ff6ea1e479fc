package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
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

        for (boolean video : new boolean[]{false, true}) {
            peer.states.clear();
            touch(activity.findViewById(video ? R.id.video_call_container : R.id.phone_call_container));
            peer.await(LinphoneCall.State.IncomingReceived);
            assertEquals(video, peer.call.getRemoteParams().getVideoEnabled());
            Intent outgoing = nextStarted(main);
            assertEquals(OutgoingActivity.class.getName(), outgoing.getComponent().getClassName());
            assertEquals(peer.phone, outgoing.getStringExtra("phone"));
            assertEquals(video, outgoing.getBooleanExtra("isVideo", !video));
            Peer.endCalls();
            peer.await(LinphoneCall.State.CallEnd);
        }

        touch(activity.findViewById(R.id.connecotr_img_container));
        Intent chat = nextStarted(main);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peer.phone, chat.getStringExtra("phone"));

        tabs.getTabAt(1).select();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        assertEquals(1, pager.getCurrentItem());
    }
}
