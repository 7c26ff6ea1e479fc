/*
 * Base for Robolectric tests that drive the app against a local app server and relay started once
 * per JVM. Before each test it points the app at them, grants permissions, gives the default
 * ringtone media info, empties the listed Realm entity tables and stores a GlobalConfig with a
 * loopback SIP address. System.out is copied into a buffer so smsCode can read codes the server
 * prints, which register and logIn use. idleUntil and touch run the main looper so posted work and
 * clicks complete inside the test.
 */
package cn.com.telnoto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import cn.com.telnoto.entity.ChatRoom;
import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.GlobalConfig;
import cn.com.telnoto.entity.HeMsg;
import cn.com.telnoto.entity.LogEntity;
import cn.com.telnoto.entity.LoginEntity;
import cn.com.telnoto.entity.Record;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.request.Request;
import cn.com.telnoto.util.GlobalApp;
import cn.com.telnoto.util.ProtocolTransmit;
import cn.com.telnoto.util.ServerAPI;
import cn.com.telnoto.util.ServerAPIFactory;
import cn.com.telnoto.util.StringUtil;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.AppServer;
import server.Relay;

/**
 * Runs each test against the app server and relay replacements on loopback, with the app's
 * permissions granted and an empty store, as a user's first start would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so every test class in the JVM shares one server and one relay.
     */
    protected static AppServer server;
    protected static Relay relay;
    /**
     * Everything printed to System.out since setup, and it grows for the whole run.
     */
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * Counter behind newPhone, kept across tests so numbers do not repeat.
     */
    private static int phones;

    @Before
    public void setUpApp() throws Exception {
        // Only the first test starts the servers and wraps System.out, and later tests reuse them.
        if (server == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    // Single bytes go through the array form so both paths copy into console.
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    // Locked because server threads print while smsCode reads.
                    synchronized (console) {
                        console.write(b, off, len);
                    }
                }
            }, true));
            // Port 0 lets the system pick a free port, and url() and getPort() report it.
            server = AppServer.start(0);
            relay = Relay.start(0);
        }
        AppServer.setAppVersion("1", null);
        // Sent again every time because each test gets a fresh application.
        GlobalApp.setmInitUrl(server.url());
        ProtocolTransmit.setRelay("127.0.0.1", relay.getPort());
        // Granted up front so no permission prompt stops an activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // MediaInfo(1000, 0) gives a player on the default ringtone a 1000 ms length and no
        // preparation delay, so it can be prepared under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Settings.System.DEFAULT_RINGTONE_URI.toString()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Realm realm = Realm.getDefaultInstance();
        // All listed tables are cleared in one transaction, so each test starts with an empty
        // store.
        realm.beginTransaction();
        for (Class c : new Class[]{User.class, LoginEntity.class, LogEntity.class, Record.class, Circle.class,
                CircleUser.class, ChatRoom.class, HeMsg.class, GlobalConfig.class}) {
            realm.delete(c);
        }
        realm.commitTransaction();
        realm.close();
        GlobalConfig config = new GlobalConfig();
        config.setmSipAddress("127.0.0.1");
        // Stored after the wipe, since the wipe also clears GlobalConfig.
        GlobalConfig.update(config);
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // Gives up after 15 seconds and fails with the description given.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle runs everything queued on the main looper. The sleep that follows lets
            // background threads post their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A phone number that no other test has used. */
    protected static String newPhone() {
        // Worked example: the first call gives "13700000001" and the second "13700000002".
        return String.format("137%08d", ++phones);
    }

    /** The last SMS code the server printed for the phone. */
    protected static String smsCode(String phone) {
        String text;
        synchronized (console) {
            text = console.toString();
        }
        // The loop keeps the last match, so a later code replaces an earlier one. With no match
        // the result is null.
        Matcher m = Pattern.compile("sms code for " + phone + ": (\\d+)").matcher(text);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    protected static JSONObject call(String cmd, Map<String, Object> params) {
        ServerAPI api = ServerAPIFactory.getInstance().createService(ServerAPI.class);
        // Blocks until the first response, which is then parsed by the JSON converter.
        return api.getServerAddress(Request.getBody(cmd, params)).toBlocking().first();
    }

    /** Registers the phone with the server through its SMS code. */
    protected static void register(String phone, String pwd, String name) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNum", phone);
        params.put("reason", "regist");
        // The smsId from this step ties the code to the regist request that follows.
        int smsId = call("getSmsCode", params).getInt("smsId");
        params.clear();
        params.put("phoneNum", phone);
        params.put("userName", name);
        params.put("password", StringUtil.encodeMD5(pwd));
        params.put("smsId", smsId);
        // Read from the console after getSmsCode has returned.
        params.put("smsCode", smsCode(phone));
        call("regist", params);
    }

    /** Registers (when new) and logs in, storing the user as LoginActivity does. */
    protected static User logIn(String phone, String pwd, String name) throws Exception {
        // A code already printed for this phone means it went through register earlier in this
        // JVM, so only the login is done.
        if (smsCode(phone) == null) {
            register(phone, pwd, name);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNum", phone);
        params.put("password", StringUtil.encodeMD5(pwd));
        JSONObject res = call("login", params);
        // Works on a copy of the stored user and writes it back through User.update.
        User user = User.getUser().getCopy();
        user.setPhoneNum(phone);
        user.setPwd(StringUtil.encodeMD5(pwd));
        user.setSession(res.getString("session"));
        user.setSipAddress(res.getString("sipAccount"));
        user.setName(res.getString("userName"));
        User.update(user);
        return user;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Touches the middle of a laid-out control, where its word lies, as a finger does, and runs
     * what the touch posts, its click among it.
     */
    protected static void touch(View view) {
        // The first idle lets pending layout run, so location and size are real.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Worked example: a view at (100, 40) that is 200 by 60 is touched at (200, 70).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, which is a tap and not a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click is posted, so only this idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
