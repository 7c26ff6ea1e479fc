/*
 * Covers the push path: HuaweiPushRevicer's token, event and push-state callbacks, and the JPush
 * alias set by the launcher. identityAfterToken fakes a HUAWEI device with a given EMUI version
 * and hands a token to the receiver. It then has HePhoneManager send a chat message to a second
 * Linphone core acting as the box, and parses the sender's display name as JSON. This lets the
 * tests read which identity the token produced. The EMUI cases check the threshold at version 5.0,
 * including a two-digit major version.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.jpush.android.api.JPushInterface;

import com.huawei.hms.support.api.push.PushReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

public class PushTest extends AppTestBase {

    /**
     * On a HUAWEI phone with the given EMUI, the push service hands a token to a newly logged-in
     * user; returns the identity JSON the box sees on a chat message from that user.
     */
    private JSONObject identityAfterToken(String emui, String phone, String token) throws Exception {
        // Brand and the EMUI property are set before logIn, so anything that reads them from here
        // on sees the faked device.
        ShadowBuild.setBrand("HUAWEI");
        ShadowSystemProperties.override("ro.build.version.emui", emui);
        logIn(phone, "123456", "推送");
        Bundle extras = new Bundle();
        extras.putString("belongId", "1");
        // onToken is called directly with the application context, not through a broadcast.
        new HuaweiPushRevicer().onToken(RuntimeEnvironment.getApplication(), token, extras);

        String boxPhone = newPhone();
        // A one-element array lets the anonymous listener record the sender.
        LinphoneAddress[] from = new LinphoneAddress[1];
        LinphoneCore box = LinphoneCoreFactory.instance().createLinphoneCore(new LinphoneCoreListenerBase() {
            @Override
            public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {
                from[0] = message.getFrom();
            }
        }, RuntimeEnvironment.getApplication());
        // The box registers as boxPhone + "_1" on the local SIP server, the same form used for the
        // user's sip field below, so the message goes to this core.
        LinphoneProxyConfig cfg = box.createProxyConfig("sip:" + boxPhone + "_1@127.0.0.1", "sip:127.0.0.1", null, true);
        box.addProxyConfig(cfg);
        box.setDefaultProxyConfig(cfg);
        CircleUser user = new CircleUser();
        user.setPhone(boxPhone);
        user.setSip(boxPhone + "_1");
        HePhoneManager.getDefaultInstance().sendMsg("你好", user);
        // The box core has no loop of its own here, so iterate is called on every poll to let it
        // process what has come in.
        idleUntil("message at the box", () -> {
            box.iterate();
            return from[0] != null;
        });
        // The display name must be a JSON object; new JSONObject throws if it is not.
        return new JSONObject(from[0].getDisplayName());
    }

    @Test
    public void pushTokenGoesIntoSipIdentityFromEmui5() throws Exception {
        String phone = newPhone();
        // With EMUI 5.0, the identity carries the token given to the receiver itself.
        JSONObject identity = identityAfterToken("EmotionUI_5.0", phone, "hw-token-" + phone);
        assertEquals(phone, identity.getString("phone"));
        assertEquals("hw-token-" + phone, identity.getString("token"));

        // Before EMUI 5.0 the phone number stands in for the token.
        phone = newPhone();
        identity = identityAfterToken("EmotionUI_4.1", phone, "hw-token-" + phone);
        assertEquals(phone, identity.getString("token"));

        // EMUI 10 is later than 5.0, though it sorts lower as text.
        phone = newPhone();
        // Compared as text, "10.0" sorts before "5.0" because '1' comes before '5', so a plain
        // string comparison would choose the phone-number path; this assert requires the token.
        identity = identityAfterToken("EmotionUI_10.0", phone, "hw-token-" + phone);
        assertEquals("hw-token-" + phone, identity.getString("token"));
    }

    @Test
    public void openedNotificationOpensIncomingScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        // The push message is a JSON array of one-key objects, with phone in the first and name in
        // the second, and the screen's extras are taken from them.
        extras.putString("pushMsg", "[{\"phone\":\"13800000001\"},{\"name\":\"爷爷\"}]");
        new HuaweiPushRevicer().onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, extras);

        // The start is made from the application context, so the application's shadow records it,
        // not an activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13800000001", intent.getStringExtra("phone"));
        assertEquals("爷爷", intent.getStringExtra("name"));
        HePhoneManager.getDefaultInstance(); // made by the start
        IncomingActivity in = Robolectric.buildActivity(IncomingActivity.class, intent).setup().get();
        touch(in.findViewById(R.id.accept)); // no call has come in (any more): the screen just closes
        assertTrue(in.isFinishing());

        // A message of another shape opens nothing.
        extras.putString("pushMsg", "{\"phone\":\"13800000001\"}");
        new HuaweiPushRevicer().onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, extras);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushStateIsBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(HuaweiPushRevicer.ACTION_UPDATEUI));

        // The broadcast is delivered through the looper, so it is awaited instead of checked right
        // after onPushState.
        new HuaweiPushRevicer().onPushState(app, true);
        idleUntil("push state broadcast", () -> !received.isEmpty());
        // getIntExtra defaults to 0 and getBooleanExtra to false, so a missing extra fails both
        // asserts.
        assertEquals(2, received.get(0).getIntExtra("type", 0));
        assertTrue(received.get(0).getBooleanExtra("pushState", false));
    }

    @Test
    public void launcherSetsJPushAliasToUsersPhone() throws Exception {
        String phone = newPhone();
        logIn(phone, "123456", "推送");
        // A controller is kept so the launcher can be destroyed after both waits.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();

        // The alias and the next screen are awaited separately, because both arrive only after
        // setup returns.
        idleUntil("JPush alias", () -> phone.equals(JPushInterface.getAlias(launcher.get())));
        idleUntil("MainActivity", () -> nextStarted(launcher.get()) != null);
        launcher.pause().stop().destroy();
    }
}
