/*
 * Drives the in-call screen against a Peer, a second SIP endpoint. Each test answers through
 * IncomingActivity, then exercises the speaker, headset, mic, camera and hang-up controls, when
 * the headset receiver listens, and what the screen does when the peer sends a message or switches
 * to video. The controller field is shared between answer and the @After method, which ends the
 * peer's calls first and then pauses, stops and destroys any screen still open.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.util.HePhoneManagerTest.Peer;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.RxBus;

import org.junit.After;
import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

public class CallActivityTest extends AppTestBase {
    /**
     * Set by answer; a test that destroys the screen itself sets it back to null so teardown does
     * not destroy it twice.
     */
    private ActivityController<CallActivity> controller;

    @After
    public void endCalls() {
        Peer.endCalls();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The peer calls the app and the user answers; returns the call screen. */
    private CallActivity answer(Peer peer) throws Exception {
        // Accepting finishes the incoming screen and starts the call screen; waiting for
        // StreamsRunning on the peer makes media run before the screen is built from that intent.
        IncomingActivity in = IncomingActivityTest.ring(peer);
        touch(in.findViewById(R.id.accept));
        Intent intent = nextStarted(in);
        peer.await(LinphoneCall.State.StreamsRunning);
        controller = Robolectric.buildActivity(CallActivity.class, intent).setup();
        return controller.get();
    }

    /** Clicks as a user does, one frame at a time (the click listeners ignore a second click in the same frame). */
    private static void click(CallActivity call, int id) {
        touch(call.findViewById(id));
    }

    /**
     * State 0 is unplugged and 1 plugged, as the assertions below show; nothing idles the looper
     * here, so callers poll with idleUntil.
     */
    private static void headset(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    @Test
    public void controlsCameraMicSpeakerAndHangUp() throws Exception {
        // Two cameras give devices 0 and 1: enabling video selects device 1, and one toggle
        // switches to 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        Peer.openMain();
        Peer peer = new Peer("Bob");
        CallActivity call = answer(peer);
        LinphoneCore lc = HePhoneManager.getLc();
        idleUntil("audio fragment", () -> call.findViewById(R.id.fragment_audio_user_phone) != null);
        assertEquals(peer.phone, ((TextView) call.findViewById(R.id.fragment_audio_user_phone)).getText().toString());
        assertEquals("Bob", ((TextView) call.findViewById(R.id.fragment_audio_user_name)).getText().toString());

        // The speaker starts on; the button turns it off, a headset out turns it back on, and a
        // headset in turns it off.
        assertTrue(lc.isSpeakerEnabled());
        click(call, R.id.enable_audio);
        assertFalse(lc.isSpeakerEnabled());
        headset(0);
        idleUntil("speaker on when the headset is out", lc::isSpeakerEnabled);
        headset(1);
        idleUntil("speaker off when the headset is in", () -> !lc.isSpeakerEnabled());

        ImageView mic = (ImageView) call.findViewById(R.id.enable_mic);
        // The mic starts muted with the off icon; one click unmutes it and swaps the icon's
        // resource.
        assertTrue(lc.isMicMuted());
        assertEquals(R.drawable.ic_mic_off_white_48dp, shadowOf(mic.getDrawable()).getCreatedFromResId());
        click(call, R.id.enable_mic);
        assertFalse(lc.isMicMuted());
        assertEquals(R.drawable.ic_mic_white_48dp, shadowOf(mic.getDrawable()).getCreatedFromResId());

        click(call, R.id.enable_camera);
        idleUntil("video fragment", () -> call.findViewById(R.id.remote_surface) != null);
        // The peer must see the update that adds video, and its current params must then have
        // video on.
        peer.await(LinphoneCall.State.CallUpdatedByRemote);
        assertTrue(peer.call.getCurrentParamsCopy().getVideoEnabled());
        assertEquals(1, lc.getVideoDevice());
        click(call, R.id.toggle_camera);
        assertEquals(0, lc.getVideoDevice());
        click(call, R.id.enable_camera);
        idleUntil("audio fragment again", () -> call.findViewById(R.id.fragment_audio_user_phone) != null);
        // The peer's core is iterated inside the poll so it processes the update back to audio.
        idleUntil("peer back to audio", () -> {
            peer.lc.iterate();
            return !peer.call.getCurrentParamsCopy().getVideoEnabled();
        });

        // Hang-up finishes the screen and clears the current call before returning, without
        // idling.
        click(call, R.id.activity_call_hang_up_container);
        assertTrue(call.isFinishing());
        assertNull(lc.getCurrentCall());
        peer.await(LinphoneCall.State.CallEnd);
    }

    /** The screen hears the headset only while started, however often it is covered, and no more once closed. */
    @Test
    public void headsetIsHeardOnlyWhileTheScreenIsStarted() throws Exception {
        Peer.openMain();
        answer(new Peer("Bob"));
        LinphoneCore lc = HePhoneManager.getLc();
        // After pause, resume, pause and stop, a headset-out broadcast must leave the speaker off,
        // so the receiver is no longer listening once stopped.
        controller.pause().resume().pause().stop();
        lc.enableSpeaker(false);
        headset(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lc.isSpeakerEnabled());

        // Once destroyed, an RxBus headset event must not turn the speaker on either; controller
        // is cleared so teardown skips this screen.
        controller.destroy();
        controller = null;
        MEvent<String> out = new MEvent<>();
        out.setCmd("HeadSetPlug");
        out.setData("out");
        RxBus.getDefault().post(out); // as the receiver of a later call screen posts it
        assertFalse(lc.isSpeakerEnabled());
    }

    @Test
    public void peerMessageOpensChatAndPeerVideoShowsVideo() throws Exception {
        Peer.openMain();
        Peer peer = new Peer("Bob");
        CallActivity call = answer(peer);
        View chat = call.findViewById(R.id.activity_call_chat_room);
        assertEquals(View.INVISIBLE, chat.getVisibility());
        peer.send("look");
        idleUntil("chat overlay", () -> chat.getVisibility() == View.VISIBLE);

        // Video requested by the peer, not by the app, must still open the video fragment with
        // both remote and local surfaces.
        LinphoneCallParams video = peer.lc.createCallParams(peer.call);
        video.setVideoEnabled(true);
        peer.lc.updateCall(peer.call, video);
        idleUntil("video fragment", () -> call.findViewById(R.id.remote_surface) != null);
        assertNotNull(call.findViewById(R.id.local_surface));

        peer.lc.terminateCall(peer.call);
        idleUntil("call screen closed", call::isFinishing);
    }
}
