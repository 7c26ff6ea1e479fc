/*
 * Exercises the registration form. Requesting an SMS code starts a 60-second countdown on the code
 * button, and a wrong code is refused with the server's message. The right code logs the new user
 * in and opens the main screen. Local checks refuse incomplete input before any request, and typed
 * values come back after the user leaves. fill writes values into FIELDS in order, so a call with
 * fewer values leaves the later fields as they were.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.entity.LoginEntity;
import cn.com.telnoto.entity.User;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {
    /**
     * Index i of a fill call writes into FIELDS[i]; this array sets the order and allows at most
     * five values.
     */
    private static final int[] FIELDS = {R.id.register_user_id, R.id.register_user_pwd, R.id.register_user_pwd_re,
            R.id.register_user_phone, R.id.register_verification_code};

    /** Types name, password, repeated password, phone and SMS code into the form. */
    private static void fill(Activity activity, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The main looper is idled once after the click, so work the handler posted, such as the
     * toasts the tests read, has run before any assert.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerWithTheSmsCodeOpensMainScreen() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = newPhone();
        // No code is passed, so the code field keeps its text; a code request only needs name,
        // passwords and phone.
        fill(activity, "小红", "secret", "secret", phone);
        click(activity, R.id.register_button_user_phone);
        Button codeButton = (Button) activity.findViewById(R.id.register_button_user_phone);
        // Right after the request the button shows the 60-second text and cannot be clicked, so a
        // second request cannot be made during the countdown.
        assertEquals("60秒后重新获取", codeButton.getText().toString());
        assertFalse(codeButton.isClickable());
        idleUntil("SMS code", () -> smsCode(phone) != null);

        // 1234567 has seven digits and is expected not to match the issued code; the refusal must
        // not start a next screen.
        fill(activity, "小红", "secret", "secret", phone, "1234567");
        click(activity, R.id.register_button_regist);
        idleUntil("server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(activity));

        // The code issued for this phone is used only now, after the wrong code has been tried.
        fill(activity, "小红", "secret", "secret", phone, smsCode(phone));
        click(activity, R.id.register_button_regist);
        Intent[] next = new Intent[1];
        idleUntil("MainActivity", () -> (next[0] = nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(phone, User.getUser().getPhoneNum());

        // The looper clock is advanced by 60 seconds, which runs the countdown to its end without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());
    }

    @Test
    public void formIsCheckedBeforeAnyRequest() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds the expected toast, then the five field values, and breaks exactly one
        // field, so the toast names the check for that field.
        String[][] steps = {
                {"请填写用户名", "", "secret", "secret", "13700000000", "123456"},
                {"请填写密码", "小红", "", "secret", "13700000000", "123456"},
                {"重复密码不能为空", "小红", "secret", "", "13700000000", "123456"},
                {"两次密码不一致", "小红", "secret", "other", "13700000000", "123456"},
                {"验证码不能为空", "小红", "secret", "secret", "13700000000", ""},
                {"手机不能为空", "小红", "secret", "secret", "", "123456"},
        };
        for (String[] step : steps) {
            fill(activity, step[1], step[2], step[3], step[4], step[5]);
            click(activity, R.id.register_button_regist);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
        }
        // 1234567 has seven digits, so the code request must be refused locally with the format
        // message, and the button keeps its label with no countdown.
        fill(activity, "小红", "secret", "secret", "1234567");
        click(activity, R.id.register_button_user_phone);
        assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", text(activity, R.id.register_button_user_phone));
        assertNull(nextStarted(activity));
    }

    @Test
    public void formIsKeptWhenTheUserLeavesAndComesBack() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        fill(controller.get(), "小红", "secret", "secret2", "13700000009");
        // Only pause and stop run, not destroy, and the typed name has to be saved by then.
        controller.pause().stop();
        assertEquals("小红", LoginEntity.getLoginEntity().getName());

        // A new activity, built with no saved instance state, still shows the values, so they come
        // from storage that outlives the activity.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("小红", text(again, R.id.register_user_id));
        assertEquals("secret", text(again, R.id.register_user_pwd));
        assertEquals("secret2", text(again, R.id.register_user_pwd_re));
        assertEquals("13700000009", text(again, R.id.register_user_phone));
    }
}
