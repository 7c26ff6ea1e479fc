/*
 * Queues a runnable on the main looper, so it runs later, even when called there.
 */
package cn.com.telnoto.util.Linphone;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务交给主线程执行
 */
public class UIThreadDispatcher {

    public static void dispatch(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
