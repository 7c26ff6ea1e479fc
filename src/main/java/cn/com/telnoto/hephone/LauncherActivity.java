/*
 * Decides on each resume whether the app can start. Without a network it offers the Wi-Fi
 * settings; otherwise it starts the phone service, a background Rx chain and push registration.
 * The chain in WaitThread waits for the app-wide init result on RxBus, then for any missing
 * runtime permissions (the JSONObject that onRequestPermissionsResult posts), then asks the server
 * for the app version. An equal or older server version uploads stored logs and opens
 * MainActivity; a newer one offers a download. Failures go through finish(String), which shows the
 * message and closes after 3 seconds; onStop and onDestroy end the chain held in subscription.
 */
package cn.com.telnoto.hephone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.LogEntity;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.hephone.service.HephoneService;
import cn.com.telnoto.request.Request;
import cn.com.telnoto.util.DownLoadApp;
import cn.com.telnoto.util.GlobalApp;
import cn.com.telnoto.util.HttpResultSubscriber;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.ServerAPI;
import cn.com.telnoto.util.ServerAPIFactory;
import cn.com.telnoto.util.SystemUtil;
import cn.com.telnoto.util.T;
import cn.com.telnoto.util.TransformUtils;
import cn.com.telnoto.util.log;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 启动页：
 * 检查网络、启动主服务、申请权限、检查是否需要更新、初始化push
 */

public class LauncherActivity extends AppCompatActivity {

    /**
     * Request code handed to HMS resolveError when a failed connection is user-resolvable.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    /**
     * Built anew in initPush on each resume on Huawei devices with UI version 5 or above, and
     * disconnected before replacement and in closePush; it stays null on other devices.
     */
    private HuaweiApiClient hwClient;
    /**
     * Handler created in initEvent on the thread that runs onResume; initReady posts
     * onServiceReady through it and then sets it to null, so initEvent must run again before
     * initReady can post a second time.
     */
    private Handler mHandler;
    /**
     * Holds the latest WaitThread; that thread only builds and subscribes the Rx chain and then
     * ends, and the waiting happens in the subscriptions.
     */
    private Thread mThread;
    /**
     * Runtime permissions hasAllPermissions checks; the missing ones are collected in
     * permissionList and requested together.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        log.i("resume");

        //check network info
        if (!SystemUtil.isNetworkAvailable(this)) {
            // Without a network nothing else is started; after the user comes back from the Wi-Fi
            // settings, onResume runs again and repeats the check.
            log.w("网络连接无法访问");
            AlertDialog alert = new AlertDialog.Builder(this).setTitle("信息提醒：").setMessage("网络连接无法访问，请检查网络连接").create();
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LauncherActivity.this.startActivity(intent);
                }
            });
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel sends the task to the background instead of finishing, so the next
                    // resume checks the network again.
                    moveTaskToBack(true);
                }
            });
            alert.show();
        } else {
            //create linphone

            HePhoneManager.getDefaultInstance();
            //initiate event
            initEvent();
        }

    }

    private void initEvent() {

        // Created here on the thread that runs onResume, so initReady can hand onServiceReady back
        // to this thread.
        mHandler = new Handler();
        // The service is only started when HephoneService reports itself not ready, so repeated
        // resumes skip the start.
        if (!HephoneService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, HephoneService.class));
        }

        mThread = new WaitThread();
        mThread.start();
        //初始化push
        initPush();
    }

    /**
     * Last step of a successful chain, posted by initReady. With no data URI it opens
     * MainActivity; with one it only logs the phone, name and sip query parameters and the
     * intent-scheme string of a fixed view intent, and starts no activity.
     */
    private void onServiceReady() {

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            startMainActivity();
        } else {
            String phone = uri.getQueryParameter("phone");
            String name = uri.getQueryParameter("name");
            String sip = uri.getQueryParameter("sip");
            log.i(uri.getQueryParameter("phone"));
            log.i(uri.getQueryParameter("name"));
            log.i(uri.getQueryParameter("sip"));

            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse("hephone://cn.com.happyever.push/notify?phone=\"123\"&name=\"user1\"&sip=\"sipadd\""));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String turi = i.toUri(Intent.URI_INTENT_SCHEME);
            log.i(turi);
        }
    }

    private void startIncomingActivity() {
    }

    /**
     * Opens MainActivity and passes on the launcher intent's data URI, which is null when the
     * launcher was opened without one.
     */
    private void startMainActivity() {

        Class<? extends Activity> classToStart = MainActivity.class;
        final Intent intent = new Intent().setClass(this, classToStart);
        final Intent launcherIntent = getIntent();
        final Uri data = launcherIntent.getData();
        //只管转发拦截的Uri
        if (launcherIntent != null) {
            intent.setData(data);
        }

        startActivity(intent);
    }

    private List<String> permissionList = new ArrayList<>();

    /**
     * Rebuilds permissionList from scratch on each call and returns true only if nothing is
     * missing. For example, with CAMERA and RECORD_AUDIO denied, the list holds those two and the
     * result is false. requestPermission reads this list, so this check must run first.
     */
    private boolean hasAllPermissions() {
        boolean hasPermission = true;
        permissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                permissionList.add(permissions[i]);
            }
        }
        return hasPermission;
    }

    Observable<String> permissionRequest = Observable.empty();

    /**
     * Error exit used by the chain: it shows msg through the RxBus toast helper, then the 3-second
     * timer's single onNext finishes the activity, leaving time to read the message.
     */
    public void finish(String msg) {
        log.i(msg);
        T.showByRxBus(this, msg);
        Observable.timer(3l, TimeUnit.SECONDS)
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        finish();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request gives no results: nothing is granted yet, and the next resume asks
        // again.
        if (grantResults.length == 0) {
            return;
        }

        // "su" is the success marker the chain compares msg with; the first denied permission
        // replaces it and stops the scan.
        String res = "su";
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                res = "未能获取关键权限，app即将退出.";
                T.showLong(this, res);
                break;
            }
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("code", "0");
            jsonObj.put("msg", res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RxBus.getDefault().post(jsonObj);
    }

    /**
     * Subscription of the current chain. WaitThread writes it, and the next WaitThread, onStop and
     * onDestroy end it.
     */
    Subscription subscription = null;

    /**
     * Builds the start-up chain: init result, then permissions, then the version check; run()
     * returns as soon as it has subscribed.
     */
    private class WaitThread extends Thread {
        @Override
        public void run() {
            // A resume without a stop in between starts a new chain: the earlier one ends here.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            // Order matters: permissions are only asked for after init reports success, and the
            // version request only goes out once the permission step emits "su". An empty step
            // ends the chain without a request.
            subscription =
                    globalInitSuccess()
                            .flatMap(new Func1<String, Observable<String> >() {
                                @Override
                                public Observable<String> call(String s) {
                                    log.i("chain " + s);
                                    Observable<String> rx;
                                    // When permissions are missing, this step emits only after
                                    // onRequestPermissionsResult posts its JSONObject on the bus;
                                    // a denial closes the app through finish(msg) and emits
                                    // nothing.
                                    if (!hasAllPermissions()) {
                                        requestPermission();
                                        rx = RxBus.getDefault().toObservable(JSONObject.class)
                                                .flatMap(new Func1<JSONObject, Observable<String>>() {
                                                    @Override
                                                    public Observable<String> call(JSONObject jsonObject) {
                                                        String msg = "";
                                                        try {
                                                            msg = jsonObject.getString("msg");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        if (!msg.equals("su")) {
                                                            finish(msg);
                                                            return Observable.empty();
                                                        }
                                                        return Observable.just("su").subscribeOn(Schedulers.io());
                                                    }
                                                });
                                    } else {
                                        rx = Observable.just("su");
                                    }
                                    return rx;
                                }
                            })
                            .flatMap(new Func1<String, Observable<JSONObject>>() {
                                @Override
                                public Observable<JSONObject> call(String s) {
                                    log.i("chain :" + s);
                                    // Asks the server for the current app version with a
                                    // getAppVersion body built by Request.
                                    return ServerAPIFactory.getInstance().createService(ServerAPI.class).getAppVersion(Request.getBody("getAppVersion"));
                                }
                            })
                            .compose(TransformUtils.defaultSchedulers())
                            .subscribe(new HttpResultSubscriber() {
                                @Override
                                public void onSuccess(JSONObject res) throws Exception {
                                    // appSize is read as bytes and truncated to whole megabytes by
                                    // integer division: 15,728,640 / 1024 / 1024 = 15, and any
                                    // size under 1,048,576 shows as 0 mb.
                                    int apkSize = Integer.parseInt(res.getString("appSize")) / 1024 / 1024;
                                    Long apkVersion = Long.valueOf(res.getString("appVersion"));
                                    String md5 = res.getString("md5");
                                    String url = res.getString("updateUrl");
                                    Long currentVersion = Long.valueOf(GlobalApp.getCurrentVersion());
                                    // Versions compare as numbers: a server version of 12 against
                                    // a current 12 or 13 means no update and goes on to initReady,
                                    // while 14 against 12 offers the download.
                                    if (apkVersion <= currentVersion) {
                                        log.i("不需要更新");
                                        initReady();
                                    } else {
                                        log.i("需要更新");
                                        T.showLong(LauncherActivity.this, "版本不一致");
                                        ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
                                        String msg = "";
                                        // The text differs when the active network is not Wi-Fi or
                                        // there is none, and then shows only the file size as a
                                        // warning.
                                        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                                            msg = "检测到有新版本更新,是否更新？\n当前版本：" + GlobalApp.getCurrentVersion() + "\n服务器版本：" + apkVersion + "\n文件大小：" + apkSize + "mb";
                                        } else {
                                            msg = "检测到有新版本更新，当前非wifi模式，是否更新？(文件大小：" + apkSize + "mb)";
                                        }
                                        alertUpdateShow(msg, url, apkSize);
                                    }
                                }
                            });
        }

        /**
         * Update prompt: confirm hands the url and size to the DownLoadApp download, and cancel
         * closes the app through finish(String), so the start does not go on with the older
         * version.
         */
        public void alertUpdateShow(String msg, final String url, final int apkSize) {
            AlertDialog alert = new AlertDialog.Builder(LauncherActivity.this).setTitle("信息提醒：").setMessage(msg).create();
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    update(url, apkSize);
                }
            });
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish("未能成功更新，程序即将退出...");
                }
            });
            alert.show();
        }


        /**
         * Requests the permissions hasAllPermissions found missing in one system dialog; the
         * answer arrives in onRequestPermissionsResult.
         */
        private void requestPermission() {
            if (!permissionList.isEmpty()) { // 批量申请权限
                String[] reqPermissions = permissionList.toArray(new String[permissionList.size()]);
                ActivityCompat.requestPermissions(LauncherActivity.this, reqPermissions, 0x001);
            }
        }

        /**
         * Emits "success" once the app-wide init has reported it on RxBus; any other string closes
         * the app with that text appended to the failure message.
         */
        private Observable<String> globalInitSuccess() {

            //订阅后才请求服务器地址，回答不会早于订阅而丢失: merge subscribes to the bus first, then
            //runs the request. Only the first answer counts: one an earlier start asked for may come too.
            return RxBus.getDefault().toObservable(String.class).mergeWith(Observable.defer(new Func0<Observable<String>>() {
                @Override
                public Observable<String> call() {
                    // Runs only when the merged stream is subscribed, after the bus subscription;
                    // it emits nothing itself, since the answer comes through the bus.
                    GlobalApp.getInstance().initEvent();
                    return Observable.empty();
                }
            })).take(1).flatMap(new Func1<String, Observable<String>>() {
                @Override
                public Observable<String> call(String s) {
                    log.i("chain :" + s);
                    // On success, the STUN setting is applied to the phone manager before the
                    // permissions are checked.
                    if (s.equals("success")) {
                        HePhoneManager.getDefaultInstance().setStun();
                        return Observable.just("success");
                    } else {
                        finish(s + "，未能正常启动！");
                        return Observable.empty();
                    }

                }
            });
        }

        /**
         * Sends each stored LogEntity to the server as a separate request. The loop only starts
         * the uploads, so the count logged in onCompleted is taken before their answers arrive.
         */
        private void uploadExceptionMsg() {
            List<LogEntity> listlog = LogEntity.selectAllLogEntities();
            log.i(listlog.size());
            Observable.from(listlog)
                    .subscribe(new Subscriber<LogEntity>() {
                        @Override
                        public void onCompleted() {
                            log.i(RealmDao.getAllObj(LogEntity.class).size());
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            unsubscribe();
                        }

                        @Override
                        public void onNext(LogEntity logEntity) {
                            ServerAPIFactory.getInstance().createService(ServerAPI.class)
                                    .uploadException(Request.getBody("uploadException", logEntity.toParams()))
                                    .compose(TransformUtils.all_io())
                                    .subscribe(new HttpResultSubscriber() {
                                        @Override
                                        public void onSuccess(JSONObject res) throws Exception {
                                            // The queried entity is copied into the open realm
                                            // first, so that the managed copy returned can be
                                            // deleted inside this transaction.
                                            log.i(res.toString());
                                            // Deleted once the server has it: a failed upload stays for the next start.
                                            RealmDao.doUpdate(realm -> realm.copyToRealmOrUpdate(logEntity).deleteFromRealm());
                                        }
                                    });

                        }
                    });
        }

        /**
         * Success end of the chain: it starts the log upload, then hands onServiceReady to the
         * handler. mHandler is cleared afterwards, so a second call before initEvent creates a new
         * handler would fail on null.
         */
        private void initReady() {
            uploadExceptionMsg();

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    onServiceReady();
                }
            });
            mHandler = null;
        }

    }

    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        ButterKnife.unbind(this);
        closePush();
        super.onDestroy();
    }

    private void update(String downUrl, int apkSize) {
        DownLoadApp.innerDownload(downUrl, this, apkSize);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


    //获取token
    private void getTokenAsyn() {
        // When not connected, it only reconnects and returns; onConnected calls this method again,
        // so the token is requested once the connection is up.
        if (!hwClient.isConnected()) {
            log.i("获取token失败，原因：HuaweiApiClient未连接");
            hwClient.connect();
            return;
        }
        log.i("异步接口获取push token");
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(hwClient);
        try {
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                }
            });
        } catch (Exception e) {
            log.e(e);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //初始化push
    private void initPush() {
        // The brand check picks the push path: Huawei devices with UI version 5 or above also get
        // an HMS client, and JPush is set up on every device.
        String factory = SystemUtil.getDeviceBrand();


        if (factory.toUpperCase().equals("HUAWEI") && SystemUtil.getUIVersion() >= 5) {
            //the client of an earlier resume is let go before it is replaced
            if (hwClient != null) {
                // The client from an earlier resume is disconnected so that only the newest one
                // stays connected.
                hwClient.disconnect();
            }
            hwClient = new HuaweiApiClient.Builder(this)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected() {
                            log.i("onConnected");
                            // 连接成功，获取token
                            getTokenAsyn();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            log.i("onConnectionSuspended:" + i);
                            Toast.makeText(LauncherActivity.this, "onConnectionSuspended:" + i, Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            // 连接失败，尝试解决
                            log.i("HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
                            Toast.makeText(LauncherActivity.this,
                                    "HuaweiApiClient连接失败，错误码：" + result.getErrorCode(),
                                    Toast.LENGTH_LONG).show();
                            // Only errors HMS reports as user-resolvable get the resolution
                            // screen, which is posted to the main looper because it opens UI from
                            // a connection callback.
                            if (HuaweiApiAvailability.getInstance()
                                    .isUserResolvableError(result.getErrorCode())) {
                                final int errorCode = result.getErrorCode();
                                Handler handler = new Handler(getMainLooper());
                                handler.post(new Runnable() {
                                    public void run() {
                                        HuaweiApiAvailability.getInstance()
                                                .resolveError(LauncherActivity.this,
                                                        errorCode, REQUEST_HMS_RESOLVE_ERROR);
                                    }
                                });
                            }
                        }
                    })
                    .build();
            if (hwClient != null) {
                hwClient.connect();
            }
        }

        // Debug mode is switched on unconditionally here.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // The alias is the user's phone number. It goes through mJpushHandler so that a timed-out
        // attempt can be retried with the same kind of message.
        mJpushHandler.sendMessage(mJpushHandler.obtainMessage(MSG_SET_ALIAS, User.getUser().getPhoneNum()));
    }

    /**
     * Uses the same brand and version condition as initPush, so only a client that initPush could
     * have built is disconnected.
     */
    private void closePush() {
        String factory = SystemUtil.getDeviceBrand();
        if (factory.toUpperCase().equals("HUAWEI") && SystemUtil.getUIVersion() >= 5) {
            if (hwClient != null) {
                hwClient.disconnect();
            }
        } else if (factory.equals("xiaomi")) {

        }
    }


    // jpush
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Result of setting the JPush alias: 0 logs success; 6002, which the log reports as a timeout,
     * sends the same alias again through mJpushHandler after 1000 * 60 = 60,000 ms; other codes
     * are only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    log.i(logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    log.i(logs);
                    mJpushHandler.sendMessageDelayed(mJpushHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    log.e(logs);
                    break;
            }
        }
    };
    /**
     * Created with the activity and bound to the looper of the thread that constructs it.
     * MSG_SET_ALIAS sets the alias carried in msg.obj with no tags and reports to mAliasCallback;
     * other messages are only logged.
     */
    private final Handler mJpushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    log.i("Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    log.i("Unhandled msg - " + msg.what);
            }
        }
    };

}
