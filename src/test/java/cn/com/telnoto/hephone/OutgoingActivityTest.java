/*
 * Tests the outgoing-call screen against a Peer that stands for the called side. MainActivity
 * starts the call, and the intent it produces is used to build OutgoingActivity. The peer then
 * accepts or declines, or the test taps decline. Each test waits on the peer's call state with
 * await and on the screen with idleUntil, and endCalls runs after every test to tear down calls
 * that are left over.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.util.HePhoneManagerTest.Peer;

import org.junit.After;
import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OutgoingActivityTest extends AppTestBase {

    @After
    public void endCalls() {
        // JUnit runs this after every test, passing or failing, so a call left open does not reach
        // the next test.
        Peer.endCalls();
    }

    /**
     * Checks that the main screen asked for OutgoingActivity, then builds that activity from the
     * same intent so it receives the extras.
     */
    private static OutgoingActivity call(MainActivity main, Peer peer, boolean video) {
        main.startCallUser(peer.user, video);
        Intent intent = nextStarted(main);
        assertEquals(OutgoingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OutgoingActivity.class, intent).setup().get();
    }

    @Test
    public void videoCallAcceptedOpensCallScreen() throws Exception {
        MainActivity main = Peer.openMain();
        Peer peer = new Peer("Bob");
        OutgoingActivity out = call(main, peer, true);
        assertEquals("Bob", ((TextView) out.findViewById(R.id.activity_outgoing_name)).getText().toString());
        assertEquals(peer.phone, ((TextView) out.findViewById(R.id.activity_outgoing_phone)).getText().toString());

        peer.await(LinphoneCall.State.IncomingReceived);
        // The video flag given to startCallUser must reach the peer as video enabled in the remote
        // params.
        assertTrue(peer.call.getRemoteParams().getVideoEnabled());
        peer.lc.acceptCallWithParams(peer.call, peer.lc.createCallParams(peer.call));
        idleUntil("outgoing screen closed", out::isFinishing);
        Intent next = nextStarted(out);
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(peer.phone, next.getStringExtra("phone"));
        assertTrue(next.getBooleanExtra("isVideo", false));

        // CallActivity is built from the intent the outgoing screen started, and it is destroyed
        // at the end so it does not outlive the test.
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, next).setup();
        touch(screen.get().findViewById(R.id.enable_camera)); // the name line is on the voice view
        idleUntil("voice view", () -> screen.get().findViewById(R.id.fragment_audio_user_name) != null);
        assertEquals("Bob", ((TextView) screen.get().findViewById(R.id.fragment_audio_user_name)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void screenClosesWhenPeerDeclinesOrNobodyAnswersToTheNumber() throws Exception {
        MainActivity main = Peer.openMain();
        Peer peer = new Peer("Bob");
        OutgoingActivity out = call(main, peer, false);
        peer.await(LinphoneCall.State.IncomingReceived);
        peer.lc.terminateCall(peer.call);
        idleUntil("closed on decline", out::isFinishing);
        // The declined call is ended before the second attempt, so that attempt starts with no
        // call under way.
        Peer.endCalls();

        // A fresh phone that no peer answers is the target, called through the overload without a
        // video flag; the screen must close on its own.
        main.startCallUser(Peer.member(newPhone(), "Nobody"));
        OutgoingActivity none = Robolectric.buildActivity(OutgoingActivity.class, nextStarted(main)).setup().get();
        idleUntil("closed on error", none::isFinishing);
    }

    @Test
    public void declineButtonHangsUp() throws Exception {
        MainActivity main = Peer.openMain();
        Peer peer = new Peer("Bob");
        OutgoingActivity out = call(main, peer, false);
        peer.await(LinphoneCall.State.IncomingReceived);
        touch(out.findViewById(R.id.decline));
        // The decline tap closes the screen at once, with no idling; the peer then has to see its
        // call reach CallEnd.
        assertTrue(out.isFinishing());
        peer.await(LinphoneCall.State.CallEnd);
    }
}
