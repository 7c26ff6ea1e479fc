package cn.com.telnoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.Record;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.hephone.MainActivity;
import cn.com.telnoto.util.Linphone.HePhoneManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HePhoneManagerTest extends AppTestBase {
    /**
     * These are the type and state values the app writes to Record rows, matched exactly.
     */
    private static final String OUT = "\u53bb\u7535", IN = "\u6765\u7535", CONNECTED = "\u63a5\u901a", MISSED = "\u672a\u63a5\u901a";

    @After
    public void endCalls() {
        Peer.endCalls();
    }

    @Test
    public void outgoingRecordIsConnectedThenGetsItsEndTime() throws Exception {
        MainActivity main = Peer.openMain();
        Peer peer = new Peer("Bob");
        long before = System.currentTimeMillis();
        main.startCallUser(peer.user);
        // The outgoing record exists as soon as the call starts, with an empty state, a start time
        // and an end time of 0.
        Record r = record(peer.phone, OUT);
        assertEquals("", r.getState());
        assertTrue(r.getStartTime() >= before);
        assertEquals(0, r.getEndTime());

        // The peer can only accept the call once its core has seen it arrive.
        peer.await(LinphoneCall.State.IncomingReceived);
        peer.lc.acceptCallWithParams(peer.call, null);
        idleUntil("connected", () -> CONNECTED.equals(record(peer.phone, OUT).getState()));
        // decline hangs up the connected call; the record keeps CONNECTED and gains an end time no
        // earlier than its start.
        HePhoneManager.getDefaultInstance().decline();
        r = record(peer.phone, OUT);
        assertEquals(CONNECTED, r.getState());
        assertTrue(r.getEndTime() >= r.getStartTime());
    }

    @Test
    public void incomingRecordEndsUnansweredWhenTheCallerGivesUp() throws Exception {
        Peer.openMain();
        Peer peer = new Peer("Bob");
        peer.callApp(false);
        idleUntil("incoming record", () -> record(peer.phone, IN) != null);
        assertEquals("", record(peer.phone, IN).getState());

        peer.lc.terminateCall(peer.call);
        idleUntil("unanswered", () -> MISSED.equals(record(peer.phone, IN).getState()));
        // An unanswered call keeps an end time of 0.
        assertEquals(0, record(peer.phone, IN).getEndTime());
    }

    /** The core lets one call at a time in; a second one that gets past it is only recorded. */
    @Test
    public void secondIncomingCallIsRecordedWithoutRinging() throws Exception {
        MainActivity main = Peer.openMain();
        Peer first = new Peer("Bob");
        first.callApp(false);
        Peer.nextStarted(); // the incoming call screen
        HePhoneManager.getDefaultInstance().accept(main);
        Peer.nextStarted(); // the call screen
        // Raising the limit to 2 lets the second call through; the finally block puts it back to 1
        // for later tests.
        HePhoneManager.getLc().setMaxCalls(2);
        try {
            Peer second = new Peer("Carl");
            second.callApp(false);
            idleUntil("second record", () -> record(second.phone, IN) != null);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            HePhoneManager.getLc().setMaxCalls(1);
        }
    }

    /** A call whose number has no stored record (the records were cleared while it rang) connects and hangs up. */
    @Test
    public void callWithoutStoredRecordConnectsAndHangsUp() throws Exception {
        MainActivity main = Peer.openMain();
        Peer peer = new Peer("Bob");
        peer.callApp(false);
        Peer.nextStarted(); // the incoming call screen
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Every Record is deleted while the call rings, so accepting it finds no record to update.
        realm.delete(Record.class);
        realm.commitTransaction();
        HePhoneManager.getDefaultInstance().accept(main);
        peer.await(LinphoneCall.State.StreamsRunning);
        HePhoneManager.getDefaultInstance().decline();
        peer.await(LinphoneCall.State.CallEnd);
    }

    private static Record record(String phone, String type) {
        // Returns null when no record matches, which the waits use as "not yet".
        return Realm.getDefaultInstance().where(Record.class).equalTo("phone", phone).equalTo("type", type).findFirst();
    }

    /** The far end of the call and chat tests: a core of its own, known as sip:PHONE_1@127.0.0.1, iterated by the test. */
    public static class Peer extends LinphoneCoreListenerBase {
        /**
         * Each peer gets a fresh phone; its SIP user is that phone plus "_1", set in member.
         */
        public final String phone = newPhone();
        public final CircleUser user;
        public final LinphoneCore lc;
        public final List<LinphoneCall.State> states = new ArrayList<>();
        public final List<String> messages = new ArrayList<>();
        public LinphoneCall call;

        public Peer(String name) throws Exception {
            user = member(phone, name);
            // The peer itself is the listener, so its call states and messages land in the lists
            // above.
            lc = LinphoneCoreFactory.instance().createLinphoneCore(this, null);
            LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress(sip(user.getSip()));
            // The display name carries the name and phone as JSON.
            identity.setDisplayName(new JSONObject().put("name", name).put("phone", phone).toString());
            // The last argument turns registration on, so the peer is reachable through 127.0.0.1.
            LinphoneProxyConfig cfg = lc.createProxyConfig(identity.asString(), "sip:127.0.0.1", null, true);
            lc.addProxyConfig(cfg);
            lc.setDefaultProxyConfig(cfg);
        }

        /** A stored circle member, as the main screen stores them. */
        public static CircleUser member(String phone, String name) {
            CircleUser user = new CircleUser();
            user.setPhone(phone);
            user.setSip(phone + "_1");
            user.setName(name);
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.insertOrUpdate(user);
            realm.commitTransaction();
            return user;
        }

        /** Logs a new user in and opens the main screen, which registers the user's SIP identity. */
        public static MainActivity openMain() throws Exception {
            logIn(newPhone(), "123456", "Me");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A call still current in the app's core is ended before the test starts.
            if (HePhoneManager.getLc().getCurrentCall() != null) {
                endCalls(); // left by an earlier test
            }
            return main;
        }

        public static Intent nextStarted() {
            Intent[] next = new Intent[1];
            // The one-element array carries the intent out of the lambda, which cannot assign a
            // local variable.
            idleUntil("an activity started", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            return next[0];
        }

        private static LinphoneAddress app() throws Exception {
            return LinphoneCoreFactory.instance().createLinphoneAddress(sip(User.getUser().getSipAddress()));
        }

        private static String sip(String user) {
            return "sip:" + user + "@127.0.0.1";
        }

        public void callApp(boolean video) throws Exception {
            LinphoneCallParams params = lc.createCallParams(null);
            params.setVideoEnabled(video);
            // The call is kept so a test can later hang it up from the peer's side.
            call = lc.inviteAddressWithParams(app(), params);
        }

        public void send(String text) throws Exception {
            lc.getChatRoom(app()).sendMessage(text);
        }

        public void await(LinphoneCall.State state) {
            idleUntil("peer " + state, () -> {
                // Each check iterates the peer's core once, because its states only arrive while
                // it is iterated.
                lc.iterate();
                return states.contains(state);
            });
        }

        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            // The latest call is kept, so an incoming call can be accepted or ended.
            this.call = call;
            states.add(state);
        }

        @Override
        public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {
            messages.add(message.getText());
        }

        /**
         * Ends the app's calls and waits until the app's screens have been told (the app posts call states 500 ms
         * late), so no call event reaches the next test.
         */
        public static void endCalls() {
            LinphoneCore core = HePhoneManager.getLc();
            LinphoneCall call;
            // The loop runs until no call is current, since ending one call can make another one
            // current.
            while ((call = core.getCurrentCall()) != null) {
                core.terminateCall(call);
            }
            core.iterate(); // what is queued: hang-ups from peers, releases
            core.iterate(); // the releases those hang-ups queued
            // 600 ms gives the 500 ms posting delay some margin.
            long told = System.currentTimeMillis() + 600;
            idleUntil("call states posted", () -> System.currentTimeMillis() >= told);
        }
    }
}
