/*
 * Starts screen-state tracking when created and stops it when destroyed. In between, it listens on
 * the global event bus for network-state events and re-registers the SIP account when the event
 * data is true. A static reference is held for the service's lifetime, so isReady reports whether
 * it currently exists. It gives no binding, and onStartCommand asks the system to restart it after
 * it is killed.
 */
package cn.com.telnoto.hephone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.util.F;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.MEventSubcriber;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.ScreenManager;
import cn.com.telnoto.util.log;

import rx.Subscription;

/**
 * 后台主服务：监听屏幕状态，网络恢复时重新注册SIP
 */
public class HephoneService extends Service {

    private static HephoneService instance;

    private Subscription subscription;

    public static boolean isReady() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so isReady is true for the rest of onCreate.
        instance = this;
        ScreenManager.getInstance(getApplicationContext()).startScreenBroadcastReceiver();
        subscription = RxBus.getDefault().toObservable(MEvent.class)
                .subscribe(new MEventSubcriber(F.MEvent.netState) {
                    @Override
                    public void onSuccess(MEvent event) {
                        // Boolean.TRUE.equals is false for null or non-Boolean data, so only an
                        // explicit true triggers register.
                        if (Boolean.TRUE.equals(event.getData())) {
                            try {
                                HePhoneManager.getDefaultInstance().register();
                            } catch (Exception e) {
                                log.e(e);
                            }
                        }
                    }
                });
        log.i("hephone service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed for memory.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops further events from calling into a destroyed service.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        ScreenManager.getInstance(getApplicationContext()).stopScreenStateUpdate();
        // Cleared so isReady turns false once the service is gone.
        instance = null;
        super.onDestroy();
    }
}
