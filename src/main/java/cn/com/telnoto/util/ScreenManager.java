package cn.com.telnoto.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

/**
 * 获取屏幕目前的状态，锁屏，未锁屏
 */

public class ScreenManager {
    public final static int  off = 1;
    public final static int  on = 0;
    public final static int  un = -1;
    private Context mContext;
    private ScreenListener mListener;
    /**
     *
     * 0:there is no keguard(point to android) --> screen on
     * 1:there is a none-security keguard(point to android) --> screen off
     * -1:do not known;
     * for physic guard,they have sean the same effect;
     */
    private static int currentStatus = on;//default 0

    //single instance, also holds the wakelock and keyguard lock
    private static ScreenManager instance = null;
    private static PowerManager.WakeLock wakeLock = null;
    private static KeyguardManager.KeyguardLock lock = null;


    /**
     * The first caller's context is kept; later contexts are ignored.
     */
    public static ScreenManager getInstance(Context context){
        log.i("screen manager start init;");
        if(instance==null){
            instance = new ScreenManager(context);
        }
        return instance;
    }
    private ScreenManager(Context context){
        mContext = context;
        mListener = new ScreenListener();
        instance = this;
        log.i("init screenManager finish");
    }

    /**
     *
     * 1:there is a keguard(point to android) and the screen is off
     * -1:do not known;
     * for physic guard,they have sean the same effect;
     */
    public static int getCurrentScreenStatus(){
        // Returns on whenever the screen is on, whatever the keyguard state. It returns off only
        // when the screen is off and the keyguard restricts input, and un when the screen is off
        // without it.
        int status = un;
        PowerManager pm = (PowerManager) GlobalApp.getInstance().getSystemService(Context.POWER_SERVICE);
        KeyguardManager mKeyguardManager = (KeyguardManager)GlobalApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        if(pm.isScreenOn() && mKeyguardManager.inKeyguardRestrictedInputMode()) {//亮屏并处于安全锁屏状态，走这里
            status = on;
        }else if(!pm.isScreenOn() && mKeyguardManager.inKeyguardRestrictedInputMode()) {//屏幕黑屏（被3个方式锁住，休眠，安全锁屏，锁定开关），走这里
            status = off;
        }else if(pm.isScreenOn() && !mKeyguardManager.inKeyguardRestrictedInputMode()) {//屏幕处于普通锁屏（看屏幕是亮着的），走这里
            status = on;
        }
        return status;
    }

    /**
     * Requires both the live query and the last screen broadcast to say on.
     */
    public static boolean isScreenOn(){
        boolean isScreenOn = false;
        if(getCurrentScreenStatus() == on && currentStatus==on)//android is on,also there is no security lock view,but this may be a none-security lockview?
            isScreenOn = true;
        else if(currentStatus == un && getCurrentScreenStatus()==on)
            isScreenOn = true;
        return isScreenOn;
    }

    /**
     * Pair this with stopScreenStateUpdate; unregistering a receiver that was never registered
     * throws IllegalArgumentException.
     */
    public void startScreenBroadcastReceiver(){
        log.i("start screnn brodcast receiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mListener, filter);
    }

    public void stopScreenStateUpdate(){
        mContext.unregisterReceiver(mListener);
    }

    //There may no keyguard...,so whether from securty action
    public class ScreenListener extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals(Intent.ACTION_SCREEN_OFF)){
                currentStatus = off;
                log.i("广播获取屏幕状态："+currentStatus);
            }
            else if(action.equals(Intent.ACTION_SCREEN_ON)){
                currentStatus = on;
                log.i("广播获取屏幕状态："+currentStatus);
            }
        }
    };

    /*************unlock and lockscreen************/
    /**
     * 手动点亮屏幕并解除锁屏。
     */

    public static synchronized void openScreen(Activity activity) {
        // A lock left from an earlier call is released first, so none is lost.
        release();
        // The window flags apply only while this activity is shown. The wake lock and keyguard
        // lock below act device-wide until release.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 获取电源管理器对象
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. The lock has no timeout and is
        // held until release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "PowerManagerWakeLock");
        wakeLock.acquire();

        // 获取KeyguardManager对象
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

        lock = km.newKeyguardLock("KeyguardLock");
        // The keyguard stays disabled until release calls reenableKeyguard.
        lock.disableKeyguard();
    }

    /**
     * Both methods lock the class, so openScreen and release never interleave. Once both fields
     * are null, another call does nothing.
     */
    public static synchronized void release() {
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
        if (null != lock) {
            lock.reenableKeyguard();
            lock = null;
        }
    }

    /*************unlock and lockscreen************/

}
