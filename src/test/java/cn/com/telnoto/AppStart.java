package cn.com.telnoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.telnoto.hephone.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the app from the launcher intent as its host would, against the
 * server and relay replacements, follows the activities it opens until the start settles, and prints the
 * activity in front and the texts on its screen. -Dlogin=phone:password registers and logs that user in first.
 * Not run by `mvn test` (the name matches no test pattern); run it with -Dtest=AppStart.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String login = System.getProperty("login", "");
        // Only a value with a colon logs in, e.g. "13700000001:pw"; text after a second colon is
        // dropped.
        if (login.contains(":")) {
            logIn(login.split(":")[0], login.split(":")[1], "");
        }
        Application app = RuntimeEnvironment.getApplication();
        // A launcher intent, so LauncherActivity starts as it does from the home screen.
        Activity front = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Keeps following for 3 s after the last activity start; each new start extends the
        // window.
        long settled = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settled) {
            // Condition is always true: one idle pass of the main looper per round.
            idleUntil("the start", () -> true);
            // Starts through the application context are recorded on the application, starts from
            // an activity on that activity, so both are checked.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(front).getNextStartedActivity();
            }
            // An intent without a component is not followed.
            if (next != null && next.getComponent() != null) {
                // setup runs create, start and resume, as a real start would.
                front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settled = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }
        System.out.println("activity in front: " + front.getClass().getName());
        print(front.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
