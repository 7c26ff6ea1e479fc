/*
 * Drives the login screen under Robolectric: each test fills the phone and password fields, taps
 * the login button, then checks the toast, the next started activity or the stored user. logInAs
 * builds a new activity for every attempt and idles the main looper once, so the click handler
 * runs before the caller asserts. Replies that arrive later are awaited with idleUntil. The last
 * test presses login and tears the screen down inside one block synchronized on server, then waits
 * for the dialog the click opened to close.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.entity.User;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /**
     * Each call builds and sets up a fresh LoginActivity, so no field text or state carries over
     * from an earlier attempt; the single looper idle runs what the click posted, and callers
     * still wait with idleUntil for anything that comes back later.
     */
    private static LoginActivity logInAs(String phone, String pwd) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.activity_login_pwd)).setText(pwd);
        activity.findViewById(R.id.activity_login_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        // The toast is read right after logInAs returns, so this empty-field check must complete
        // within the one looper idle, without a server round trip.
        LoginActivity activity = logInAs("", "secret");
        assertEquals("请输入用户手机号！", ShadowToast.getTextOfLatestToast());
        activity = logInAs(newPhone(), "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        // Only the activity from the second attempt is checked: a blank password must not start
        // any next screen.
        assertNull(nextStarted(activity));
    }

    @Test
    public void registeredUserLogsInAndMainScreenOpens() throws Exception {
        String phone = newPhone();
        register(phone, "secret", "小明");
        LoginActivity activity = logInAs(phone, "secret");

        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        idleUntil("MainActivity", () -> (next[0] = nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        User user = User.getUser();
        // User.getUser holds the user the login stored; its SIP address is expected to be the
        // phone with "_1" appended.
        assertEquals(phone + "_1", user.getSipAddress());
        assertEquals("小明", user.getName());
        // the stored session is the one the server gave: a request made with it is accepted
        assertEquals(0, call("getMyBox", new HashMap<>()).getInt("code"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String phone = newPhone();
        register(phone, "secret", "小明");
        LoginActivity activity = logInAs(phone, "wrong");

        // This toast carries the text the server returned, so it is polled until it appears
        // instead of being read after one idle.
        idleUntil("server's message", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(activity));
    }

    @Test
    public void leavingWhileTheLoginIsUnderWayEndsItAndItsDialog() throws Exception {
        String phone = newPhone();
        register(phone, "secret", "小明");
        // A controller is kept instead of calling logInAs, so the lifecycle can be driven through
        // to destroy right after the click.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        synchronized (server) { // the user leaves while the server still works on the login
            ((EditText) activity.findViewById(R.id.activity_login_phone)).setText(phone);
            ((EditText) activity.findViewById(R.id.activity_login_pwd)).setText("secret");
            activity.findViewById(R.id.activity_login_login).performClick();
            // Pause, stop and destroy run in the same synchronized block as the click, so the
            // activity is already destroyed by the time the lock on server is released.
            controller.pause().stop().destroy();
        }
        // The latest dialog is the one the click opened; the test passes only once it stops
        // showing and no next screen has been started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil("the dialog closes", () -> !dialog.isShowing());
        assertNull(nextStarted(activity));
    }
}
