/*
 * Checks the incoming call screen. ring, also used by CallActivityTest, has a Peer call the app
 * and builds the IncomingActivity the app starts. The tests cover the ringtone and caller shown,
 * accept opening an audio CallActivity, and decline ending the call. A second caller during a call
 * must get an error without disturbing the first, and opening the screen twice and releasing once
 * must release both wake locks. @After ends every peer call.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.util.HePhoneManagerTest.Peer;
import cn.com.telnoto.util.ScreenManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

public class IncomingActivityTest extends AppTestBase {

    @After
    public void endCalls() {
        Peer.endCalls();
    }

    /** The peer calls the app; returns the incoming call screen the app opens. */
    static IncomingActivity ring(Peer peer) throws Exception {
        // false asks for an audio call; the next started intent must target the incoming screen.
        peer.callApp(false);
        Intent intent = Peer.nextStarted();
        assertEquals(IncomingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IncomingActivity.class, intent).setup().get();
    }

    @Test
    public void ringsShowsCallerAndAcceptOpensCallScreen() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded; the first one, the ringtone, must be playing
        // while the screen rings.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Peer.openMain();
        Peer peer = new Peer("Bob");
        IncomingActivity in = ring(peer);
        assertEquals("Bob", ((TextView) in.findViewById(R.id.activity_incoming_name)).getText().toString());
        assertEquals(peer.phone, ((TextView) in.findViewById(R.id.activity_incoming_phone)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        touch(in.findViewById(R.id.accept));
        assertTrue(in.isFinishing());
        Intent next = nextStarted(in);
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(peer.phone, next.getStringExtra("phone"));
        // The default is true, so a missing extra fails the check.
        assertFalse(next.getBooleanExtra("isVideo", true));
        peer.await(LinphoneCall.State.StreamsRunning);
    }

    @Test
    public void screenOpenedAgainBeforeReleaseLetsTheFirstWakeLockGo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenManager.openScreen(activity);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        ScreenManager.openScreen(activity);
        ScreenManager.release();
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void declineHangsUp() throws Exception {
        Peer.openMain();
        Peer peer = new Peer("Bob");
        IncomingActivity in = ring(peer);
        touch(in.findViewById(R.id.decline));
        assertTrue(in.isFinishing());
        peer.await(LinphoneCall.State.CallEnd);
    }

    @Test
    public void secondCallerGetsBusyDuringACall() throws Exception {
        Peer.openMain();
        Peer first = new Peer("Bob");
        touch(ring(first).findViewById(R.id.accept));
        // The call screen's intent is taken here so the later null check sees only what the second
        // call might start.
        Peer.nextStarted(); // the call screen
        Peer second = new Peer("Carl");
        second.callApp(false);
        // The second caller's call ends in Error, and no screen opens for it.
        second.await(LinphoneCall.State.Error);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Iterating the first peer's core processes any pending events, so a CallEnd caused by the
        // second call would show up in its states.
        first.lc.iterate();
        assertFalse(first.states.contains(LinphoneCall.State.CallEnd));
    }
}
