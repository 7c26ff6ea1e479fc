package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.GlobalConfig;
import cn.com.telnoto.entity.LogEntity;
import cn.com.telnoto.hephone.service.HephoneService;
import cn.com.telnoto.util.log;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LauncherActivityTest extends AppTestBase {

    @Test
    public void noNetworkShowsAlertThatOpensWifiSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("网络连接无法访问，请检查网络连接", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void startGetsAddressesUploadsLogsAndOpensMainScreen() {
        String stored = "stored error " + newPhone();
        log.e(stored);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();

        Intent[] next = new Intent[1];
        idleUntil("MainActivity", () -> (next[0] = nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(HephoneService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("127.0.0.1:" + server.getPort(), ((GlobalConfig) RealmDao.getObjById(GlobalConfig.class, "0")).getmAppAddress());
        idleUntil("log upload", () -> server.logs().stream().anyMatch(l -> l.toString().contains(stored)));
        assertTrue(RealmDao.getAllobj(LogEntity.class).isEmpty());
    }
}
