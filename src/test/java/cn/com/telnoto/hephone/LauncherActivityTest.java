/*
 * Checks the launch screen against the test AppServer and local failures. With no network, its
 * alert leads to Wi-Fi settings. A normal start stores the server address under GlobalConfig id
 * "0", uploads stored error logs and then deletes them, and starts HephoneService and
 * MainActivity. A second resume must not open MainActivity twice or log an error. A denied
 * permission, an address request the server refuses, or a failed or cancelled update must each end
 * without the main screen. shown and updateDialog find dialogs the activity displayed.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.GlobalConfig;
import cn.com.telnoto.entity.LogEntity;
import cn.com.telnoto.hephone.service.HephoneService;
import cn.com.telnoto.util.DownLoadApp;
import cn.com.telnoto.util.GlobalApp;
import cn.com.telnoto.util.log;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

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
        // A unique marker lets the upload check count exactly this test's three entries: a plain
        // message, an exception, and a tagged message with a null throwable.
        String stored = "stored error " + newPhone();
        log.e(stored);
        log.e(new Exception(stored));
        log.e("LauncherActivityTest", (Throwable) null, stored);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        LauncherActivity activity = controller.get();

        // nextStarted consumes the intent, so the poll keeps the one it took in this array for the
        // checks after it.
        Intent[] next = new Intent[1];
        idleUntil("MainActivity", () -> (next[0] = nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(HephoneService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("127.0.0.1:" + server.getPort(), ((GlobalConfig) RealmDao.getObjById(GlobalConfig.class, "0")).getmAppAddress());
        idleUntil("log upload", () -> server.logs().stream().filter(l -> l.toString().contains(stored)).count() == 3);
        // The thrown one keeps its stack trace.
        assertTrue(server.logs().stream().anyMatch(l -> l.optString("msg").contains(stored + System.lineSeparator() + "\tat ")));
        // Uploaded logs must then be deleted from local storage.
        idleUntil("the uploaded log deleted", () -> RealmDao.getAllObj(LogEntity.class).isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void resumedTwiceOpensTheMainScreenOnceWithoutError() {
        // setup then pause and resume runs onResume twice on the same activity.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup().pause().resume();
        LauncherActivity activity = controller.get();

        idleUntil("MainActivity", () -> nextStarted(activity) != null);
        // A further second of wall-clock time lets a second startup pass finish; it must start no
        // second MainActivity and leave no error log.
        long settled = System.currentTimeMillis() + 1000;
        idleUntil("the other answers", () -> System.currentTimeMillis() > settled);
        assertNull(nextStarted(activity));
        assertTrue(RealmDao.getAllObj(LogEntity.class).isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void deniedPermissionQuitsWithoutTheMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();

        Intent[] ask = new Intent[1];
        // With CAMERA denied, the launcher asks for it, which Robolectric records as a started
        // intent with the permission request action.
        idleUntil("the permission request", () -> (ask[0] = nextStarted(activity)) != null);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask[0].getAction());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // The result is delivered by hand as denied; the activity must toast and finish without
        // opening the main screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未能获取关键权限，app即将退出.", ShadowToast.getTextOfLatestToast());
        idleUntil("finish", activity::isFinishing);
        assertNull(nextStarted(activity));
        controller.pause().stop().destroy();
    }

    @Test
    public void refusedServerAddressesQuitBeforeTheVersionCheck() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // A loopback server on a free port records each request body and replies with code 1 and a
        // message that the launcher's toast must repeat.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", ex -> {
            asked.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"code\":1,\"message\":\"服务器维护中\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        GlobalApp.setmInitUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + AppServer.PATH);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();

        idleUntil("finish", controller.get()::isFinishing);
        assertEquals("服务器维护中，未能正常启动！", ShadowToast.getTextOfLatestToast());
        // Exactly one request, the address request, proves the launcher stops before asking for
        // the version.
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).contains("getServerAddress"));
        refusing.stop(0);
        controller.pause().stop().destroy();
    }

    /** The last dialog the activity showed whose message starts with text (earlier launches may show theirs too). */
    private static AlertDialog shown(LauncherActivity activity, String text) {
        // Dialogs from earlier launches stay in the shown list, so each dialog's context is
        // unwrapped through ContextWrapper bases until it reaches this activity. The last match in
        // shown order is returned, or null if none is showing.
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c != activity && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            TextView message = d.findViewById(android.R.id.message);
            if (c == activity && d instanceof AlertDialog && d.isShowing() && message != null
                    && message.getText().toString().startsWith(text)) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    private static AlertDialog updateDialog(LauncherActivity activity) {
        // Polls until the dialog is showing, then looks it up again to return it.
        idleUntil("update dialog", () -> shown(activity, "检测到有新版本更新") != null);
        return shown(activity, "检测到有新版本更新");
    }

    @Test
    public void updateDownloadsTheApkAndRefusesOneNotSignedAsTheApp() throws Exception {
        // An update to version "2" whose file is not a signed app makes the download succeed and
        // the check that follows refuse it.
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), "not a signed app".getBytes());
        AppServer.setAppVersion("2", apk);
        // Mounted external storage lets the download write to the SD folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a stale file at the download path: it goes only when the download replaces it and the check refuses it
        File downloaded = new File(DownLoadApp.SD_FOLDER, "欣视通.apk");
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), "old".getBytes());
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();

        // The positive button downloads; the failure alert must show, the stale file must be gone,
        // and the main screen must not open.
        updateDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("failure alert", () -> shown(activity, "下载失败，请检查网络情况！") != null);
        assertFalse(downloaded.exists());
        assertNull(nextStarted(activity));
        controller.pause().stop().destroy();
    }

    @Test
    public void cancelUpdateQuits() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), "not a signed app".getBytes());
        AppServer.setAppVersion("2", apk);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();

        // The neutral button cancels the update; a toast is shown, the activity finishes, and the
        // main screen does not open.
        updateDialog(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleUntil("finish message", () -> "未能成功更新，程序即将退出...".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil("finish", activity::isFinishing);
        assertNull(nextStarted(activity));
        controller.pause().stop().destroy();
    }
}
