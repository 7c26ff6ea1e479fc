/*
 * Downloads an update APK to external storage, checks it against the running app and hands it to
 * the system installer. innerDownload shows a non-cancelable progress dialog and runs one
 * background task that waits two seconds, then calls downloadFile, verifyApk and installApk in
 * that order, so installation is reached only after verification passes. Any exception in that
 * chain dismisses the dialog and sends message 0 to mHandler, which shows the shared alert with a
 * failure text. The alert and downloadState are static, so they reflect the most recent
 * innerDownload call.
 */
package cn.com.telnoto.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadApp {

    /**
     * SD卡路径
     */
    public static final String SD_FOLDER = Environment.getExternalStorageDirectory()
            + "/VersionChecker/";

    /**
     * 弹出框
     */
    private static AlertDialog alert = null;

    private interface DownloadStateListener {
        void update();
    }

    /**
     * -1 until a download task ends, then 0 after the installer was launched or 1 after a failure;
     * written from the background thread.
     */
    private static int downloadState = -1;
    /**
     * Created when the class loads and acts only on what == 0, showing the alert that
     * innerDownload builds, so innerDownload must have run before this message is sent.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    alert.setMessage("下载失败，请检查网络情况！");
                    // The listener is empty; the alert's own button handling closes the dialog.
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    alert.show();
                    break;
            }
        }
    };

    /**
     * 下载apk
     *
     * @param url
     */

    public static void innerDownload(String url, final Context context, int apkSize) {
        // 进度条
        final ProgressDialog pd; // 进度条对话框
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false); // 设置是否可以通过点击Back键取消
        pd.setTitle("版本更新中");
        // The maximum is apkSize as given, while downloadFile reports progress in whole MiB, so
        // apkSize must be in MiB for the bar to reach its end.
        pd.setMax(apkSize);
        pd.show();

        // Sets progress from a "total" string in a message's bundle, parsed as an int; messages
        // without that key are ignored and a non-numeric value throws NumberFormatException.
        final Handler pdHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                if (data.containsKey("total")) {
                    int total = Integer.parseInt(data.getString("total"));
                    pd.setProgress(total);
                }

            }
        };

        // Rebuilt on every call and stored in the static field mHandler reads, so a failure
        // reports through the latest dialog; it is shown only on failure.
        alert = new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle("消息提醒")
                .setCancelable(false)
                .create();

        //启动后台任务的线程池
        ExecutorService threadPool = Executors.newSingleThreadExecutor();
        //创建任务
        Callable<Boolean> downFileThread = new Callable<Boolean>() {
            // Becomes true only after download, verification and installer launch all finish
            // without throwing.
            private Boolean successDownload = false;

            @Override
            public Boolean call() throws Exception {//主要方法
                try {
                    // Two-second pause with the progress dialog already visible before the
                    // download starts.
                    Thread.sleep(2000);
                    File file = downloadFile(url, "欣视通", pd, pdHandler);
                    // A rejected package throws IOException here, which skips installApk and lands
                    // in the catch below.
                    verifyApk(context, file);
                    installApk(context, file);
                    pd.dismiss(); //结束掉进度条对话框
                    successDownload = true;
                    downloadState = 0;
                } catch (Exception e) {
                    pd.dismiss();
                    // The failure is reported through mHandler instead of touching the alert from
                    // this worker thread.
                    mHandler.sendEmptyMessage(0);
                    downloadState = 1;
                    e.printStackTrace();
                }
                return successDownload;
            }
        };
        // shutdown right after submit lets the queued task run to completion while refusing new
        // work, and the thread ends afterwards.
        threadPool.submit(downFileThread);
        threadPool.shutdown();

    }

    /**
     * Streams the URL to SD_FOLDER plus appName.apk and returns that file; if external storage is
     * not mounted it throws RuntimeException, which innerDownload's catch treats like any other
     * failure.
     */
    private static File downloadFile(String path, String appName, ProgressDialog pd, Handler pdHandler)
            throws IOException {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // getContentLength returns -1 when the server sends no length; the value is only
            // logged, not used for progress.
            int length = conn.getContentLength();
            log.i("down load app:" + length);
            InputStream in = conn.getInputStream();
            String apkName = appName + ".apk";
            File file = new File(SD_FOLDER + apkName);
            // An existing file is kept and then truncated by FileOutputStream, so an earlier
            // download at this path is overwritten.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream output = new FileOutputStream(file);
            BufferedInputStream bInput = new BufferedInputStream(in);
            // 10 KiB read buffer.
            byte[] bBuf = new byte[1024 * 10];
            int len = -1;
            int total = 0;
            try {
                while ((len = bInput.read(bBuf)) != -1) {
                    output.write(bBuf, 0, len);
                    // Progress is total bytes divided twice by 1024 with integer division, e.g.
                    // 3,500,000 bytes gives 3,417 and then 3, so the bar moves once per full MiB.
                    total += len;
                    //更新进度条
                    pd.setProgress((total / 1024 / 1024));
                }
            } finally {
                // Streams are closed and the connection dropped even when a read or write fails,
                // after which the IOException propagates to innerDownload.
                output.close();
                bInput.close();
                in.close();
                conn.disconnect();
            }
            return file;
        } else {
            // 没有可用的sdcard
            throw new RuntimeException("can't create file");
        }
    }

    /**
     * 校验apk包名与签名是否与当前应用一致
     */
    private static void verifyApk(Context context, File file) throws IOException {
        // Reads the downloaded archive's package name and signatures without installing it;
        // GET_SIGNATURES is needed for archive.signatures to be filled.
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // A file that cannot be parsed, carries no signatures or names a package other than the
        // running app is deleted and rejected.
        if (archive == null || archive.signatures == null
                || !context.getPackageName().equals(archive.packageName)) {
            file.delete();
            throw new IOException("invalid package");
        }
        Signature[] current;
        try {
            // Signatures of the installed copy of this app; if that lookup fails the error becomes
            // IOException and the file is left in place.
            current = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("package not found");
        }
        // Both arrays go into sets, so order and duplicates do not matter, only that the archive
        // is signed by exactly the same set of signatures as the installed app.
        if (current == null || !new HashSet<>(Arrays.asList(current))
                .equals(new HashSet<>(Arrays.asList(archive.signatures)))) {
            file.delete();
            throw new IOException("signature mismatch");
        }
    }

    /**
     * 安装apk
     */
    private static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,   参数3  共享的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, "cn.com.telnoto.hephone.provider", file);
            intent.setDataAndType(apkUri, type);
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
            // setFlags replaces all flags, so this branch sets only NEW_TASK while the N branch
            // sets only the read grant.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
