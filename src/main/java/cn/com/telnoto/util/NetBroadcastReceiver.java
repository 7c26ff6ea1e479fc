/*
 * Reacts only to connectivity-change broadcasts by reading the current state from NetUtil and
 * handing it to the listener held in GlobalApp.event. Nothing happens while no listener is set.
 */
package cn.com.telnoto.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络变化广播：把新的网络状态交给GlobalApp.event
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int netWorkState = NetUtil.getNetWorkState(context);
            // The broadcast can arrive before any listener is installed, and the check skips it
            // then.
            if (GlobalApp.event != null) {
                GlobalApp.event.onNetChange(netWorkState);
            }
        }
    }

    /**
     * 网络改变监听
     */
    public interface NetEvevt {
        /**
         * @param netMobile -1 无网络，0 移动网络，1 wifi
         */
        void onNetChange(int netMobile);
    }
}
