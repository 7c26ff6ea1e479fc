/*
 * Application class that owns process-wide setup: on start it stores itself in a static field,
 * configures the default Realm, registers a connectivity receiver and posts the current network
 * state on RxBus. As the receiver's NetEvevt listener it turns each change into the same reused
 * netState MEvent. initEvent, called separately, fetches server addresses, stores them in
 * GlobalConfig and posts either "success" or an error text as a String on the bus. The static
 * getters for the instance and version code depend on onCreate having run.
 */
package cn.com.telnoto.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;

import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.GlobalConfig;
import cn.com.telnoto.entity.LoginEntity;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.request.Request;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.schedulers.Schedulers;

public class GlobalApp extends Application implements NetBroadcastReceiver.NetEvevt {
    private static final String realmName = "hephone.realm";
    /**
     * The server-address request started by initEvent, kept so onTerminate can cancel it.
     */
    public static Subscription subscription;
    /**
     * Set to this application in onCreate.
     */
    public static NetBroadcastReceiver.NetEvevt event;//网络改变监听事件
    private static GlobalApp mApp;
    /**
     * Default service endpoint, replaceable at runtime through setmInitUrl.
     */
    private static String mInitUrl = "http://203.0.113.10:9999/hephone/interface/invoke.action";
    private static String videoSize = "qvga";//视频尺寸
    IntentFilter filter;
    private NetBroadcastReceiver netReceiver;
    /**
     * One event object reused for every network post, so subscribers should read its data on
     * receipt rather than keep the reference.
     */
    private MEvent<Boolean> netstat;
    /**
     * Last NetUtil network state, compared against NETWORK_WIFI, NETWORK_MOBILE and NETWORK_NONE
     * by isNetConnect.
     */
    private int netMobile;
    /**
     * Default STUN host and port, replaced by a non-empty "stun" value from the server-address
     * reply.
     */
    private String mStunServer = "203.0.113.11:3478";

    public static String getmInitUrl() {
        return mInitUrl;
    }

    public static void setmInitUrl(String mInitUrl) {
        GlobalApp.mInitUrl = mInitUrl;
    }

    public static GlobalApp getmApp() {
        return mApp;
    }

    public static void setmApp(GlobalApp mApp) {
        GlobalApp.mApp = mApp;
    }

    public String getmStunServer() {
        return mStunServer;
    }

    public void setmStunServer(String mStunServer) {
        this.mStunServer = mStunServer;
    }

    public static String getVideoSize() {
        return videoSize;
    }

    public static void setVideoSize(String videoSize) {
        GlobalApp.videoSize = videoSize;
    }

    /**
     * Same field as getmApp; null until onCreate runs.
     */
    public static GlobalApp getInstance() {
        return mApp;
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex is installed right after the base context is attached and before onCreate, so
        // classes in secondary dex files can be loaded from then on.
        super.attachBaseContext(base);
        //解决方法数量溢出
        MultiDex.install(base);
    }


    @Override
    public void onCreate() {
        // Set before anything else so getInstance works in code reached from the rest of onCreate.
        mApp = this;
        super.onCreate();
        // Realm must be initialised before any RealmDao or default-instance use, including the
        // GlobalConfig work in initEvent.
        initRealm();//初始化
        event = this;
        // The filter and receiver are created only if absent; the receiver then listens for
        // CONNECTIVITY_ACTION.
        if (filter == null) {
            filter = new IntentFilter();
        }
        if (netReceiver == null) {
            netReceiver = new NetBroadcastReceiver();
        }

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application itself, so it stays active until onTerminate unregisters
        // it.
        this.registerReceiver(netReceiver, filter);
        if (netstat == null) {
            netstat = new MEvent<>();
        }
        netstat.setCmd(F.MEvent.netState);
        // The first state comes from a direct NetUtil query instead of waiting for the first
        // broadcast.
        if (inspectNet()) {
            log.e("Connected");
            netstat.setData(true);
        } else {
            netstat.setData(false);
        }
        RxBus.getDefault().post(netstat);
    }

    private void initRealm() {
        Realm.init(this);
        // deleteRealmIfMigrationNeeded discards the stored database whenever the schema changes
        // instead of migrating it.
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .name(realmName)
                .build();
        Realm.setDefaultConfiguration(configuration);
    }

    public void initEvent() {
        // An empty user is created only if none is stored, but login info is reset to empty on
        // every call.
        if (User.getUser() == null) {
            //初始化
            User.update(User.getEmptyUser());
        }
        LoginEntity.update(LoginEntity.getEmptyLoginInfo());
        // The request goes through RetryWithDelay(3, 5000), and both subscribing and callbacks run
        // on the io scheduler, so the handlers below run off the main thread.
        subscription = ServerAPIFactory.getInstance().createService(ServerAPI.class)
                .getServerAddress(Request.getBody(F.Cmd.getServerAddress))
                .retryWhen(new RetryWithDelay(3, 5000))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new HttpResultSubscriber() {
                    @Override
                    public void onSuccess(JSONObject res) throws JSONException {
                        log.i(res.toString());
                        // getString throws JSONException for a missing key, which
                        // HttpResultSubscriber.onNext routes to _onError below, so a reply lacking
                        // stun, sip, media or app ends on the error path.
                        if (res.getString("stun").length() > 0) {
                            mStunServer = res.getString("stun");
                        }
                        // The config with id "0" is created and stored first if absent, then a
                        // copy is edited and written back through GlobalConfig.update.
                        GlobalConfig config = RealmDao.getObjById(GlobalConfig.class, "0");
                        if (config == null) {
                            config = new GlobalConfig();
                            RealmDao.updateObj(config);
                        }
                        config = config.copy();
                        config.setmSipAddress(res.getString("sip"));
                        config.setmMediaAddress(res.getString("media"));
                        config.setmAppAddress(res.getString("app"));
                        config.setmStunServer(mStunServer);
                        log.i(config.toString());
                        GlobalConfig.update(config);
                        // Listeners tell outcomes apart by the String posted: "success" here, the
                        // error text in _onError.
                        RxBus.getDefault().post("success");//发送成功事件
                    }

                    // Overrides the base handler, so its logging and unsubscribe are replaced by
                    // this log and bus post.
                    @Override
                    public void _onError(Throwable e) {
                        log.e(e);

                        String errMsg = e.getMessage();

                        // Connection failures get a fixed message; other errors post their own
                        // message, which can be null.
                        if (e instanceof ConnectException) {
                            errMsg = "连接服务器失败";
                        }
                        RxBus.getDefault().post(errMsg);
                    }
                });
    }


    @Override
    public void onTerminate() {
        log.i("global app will terminate");
        // Cancels a still-running server-address request, unregisters the network receiver and
        // closes a default Realm instance before the base call.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (netReceiver != null) {
            this.unregisterReceiver(netReceiver);
        }
        Realm.getDefaultInstance().close();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }

    public static String getCurrentVersion() {
        // Returns the integer versionCode as a string, e.g. 12 becomes "12", or an empty string if
        // the package lookup fails.
        String currentVersion = "";
        // Needs the application instance, so it works only after onCreate.
        PackageManager manager = GlobalApp.getInstance().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(GlobalApp.getInstance().getPackageName(), 0);
            currentVersion += info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersion;
    }

    public static void onBackPress(Activity activity) {
        // Launches the home screen instead of finishing the activity, so the app moves to the
        // background; NEW_TASK is added because the launch targets another app's activity.
        Intent appStartIntent = new Intent(Intent.ACTION_MAIN);
        appStartIntent.addCategory(Intent.CATEGORY_HOME);
        appStartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(appStartIntent);
    }

    @Override
    public void onNetChange(int netState) {
        // The state is stored before isNetConnect and the post, so both see the new value.
        netMobile = netState;
        isNetConnect();
        log.i("net changed:" + netState);
        if (netstat == null) {
            netstat = new MEvent<>();
        }
        netstat.setCmd(F.MEvent.netState);
        // Here every state other than NETWORK_NONE is posted as connected, whereas isNetConnect
        // counts only WIFI and MOBILE.
        if (netState == NetUtil.NETWORK_NONE) {
            netstat.setData(false);
        } else {
            netstat.setData(true);
        }
        RxBus.getDefault().post(netstat);
    }


    public boolean inspectNet() {

        // Refreshes netMobile from NetUtil before classifying, unlike isNetConnect, which uses the
        // stored value.
        this.netMobile = NetUtil.getNetWorkState(GlobalApp.this);
        return isNetConnect();
    }


    public boolean isNetConnect() {

        // Only WIFI and MOBILE count as connected; NONE and any other value return false.
        if (netMobile == NetUtil.NETWORK_WIFI) {
            return true;
        } else if (netMobile == NetUtil.NETWORK_MOBILE) {
            return true;
        } else if (netMobile == NetUtil.NETWORK_NONE) {
            return false;
        }

        return false;
    }

}
