/*
 * Checks that the background service, once started, follows screen off and on broadcasts,
 * publishes loss and return of the network as netState events on the RxBus, and stores a chat
 * message from a second Linphone core only when it arrives after the network is back. A message
 * sent while the app reports no network must not end up in the stored room. Destroying the service
 * turns its ready flag off again.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.ChatRoom;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.hephone.service.HephoneService;
import cn.com.telnoto.util.F;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.ScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import rx.Subscription;

public class BackgroundTest extends AppTestBase {

    /**
     * Idling the main looper after sending makes the registered receivers run now, so the
     * assertion right after the call sees their effect.
     */
    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceFollowsScreenAndRenewsSipRegistrationWhenNetworkIsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        User user = logIn(newPhone(), "123456", "后台");
        // create then startCommand with flags 0 and start id 1 runs both onCreate and
        // onStartCommand, after which the service must report itself ready.
        ServiceController<HephoneService> service = Robolectric.buildService(HephoneService.class).create().startCommand(0, 1);
        assertTrue(HephoneService.isReady());

        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(ScreenManager.isScreenOn());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(ScreenManager.isScreenOn());

        // A box that sends this user a chat message: it reaches the app only once the user's
        // account is registered on SIP.
        String boxPhone = newPhone();
        // A second core with a listener that ignores every callback acts as the sender; its
        // identity user part is the box phone plus "_1" and its display name is a JSON object
        // holding that phone.
        LinphoneCore box = LinphoneCoreFactory.instance().createLinphoneCore(new LinphoneCoreListenerBase() {
        }, app);
        LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress("sip:" + boxPhone + "_1@127.0.0.1");
        identity.setDisplayName(new JSONObject().put("phone", boxPhone).toString());
        LinphoneProxyConfig cfg = box.createProxyConfig(identity.asString(), "sip:127.0.0.1", null, true);
        box.addProxyConfig(cfg);
        box.setDefaultProxyConfig(cfg);
        LinphoneAddress userAddress = LinphoneCoreFactory.instance().createLinphoneAddress("sip:" + user.getSipAddress() + "@127.0.0.1");

        // Only netState events are kept, each as its Boolean data; the subscription is removed
        // before the assertion so later events cannot append.
        List<Boolean> netStates = new ArrayList<>();
        Subscription subscription = RxBus.getDefault().toObservable(MEvent.class)
                .filter(e -> F.MEvent.netState.equals(e.getCmd()))
                .subscribe(e -> netStates.add((Boolean) e.getData()));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity broadcast must yield false; the "offline"
        // message sent next is expected never to be stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        box.getChatRoom(userAddress).sendMessage("offline");
        // A connected Wi-Fi network must yield true, so the list must be exactly [false, true],
        // one event per broadcast, in order.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        subscription.unsubscribe();
        assertEquals(Arrays.asList(false, true), netStates);

        box.getChatRoom(userAddress).sendMessage("online");
        idleUntil("message stored", () -> RealmDao.getObjById(ChatRoom.class, boxPhone) != null);
        ChatRoom room = RealmDao.getObjById(ChatRoom.class, boxPhone);
        // Exactly one message proves the one sent while offline was not stored.
        assertEquals(1, room.getMsgs().size());
        assertEquals("online", room.getMsgs().get(0).getMsg());

        service.destroy();
        assertFalse(HephoneService.isReady());
    }
}
