/*
 * Shows Android toasts, either directly or by posting an event on RxBus. showByRxBus first
 * subscribes a one-shot listener and only then posts its event with postDelay, so the listener is
 * in place before the event goes out; the listener shows the text through showLong.
 */
package cn.com.telnoto.util;

import android.content.Context;
import android.widget.Toast;

import cn.com.telnoto.entity.MEvent;

/**
 * Toast显示统一处理
 */

public class T {

    /**
     * Both show methods reset this to null right after show, so each call creates a fresh Toast
     * with its own message and duration instead of reshowing an older one.
     */
    private static Toast instance;

    public static void showByRxBus(final Context context,String msg) {
        MEvent<String> event = new MEvent<>();
        event.setData(msg);
        event.setCmd("ToastShow");
        log.i(msg);
        RxBus.getDefault().toObservable(MEvent.class)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new MEventSubcriber() {
                    @Override
                    public void onSuccess(MEvent mEvent) {
                        // Each call's subscriber shows its own event once, then ends.
                        if (mEvent == event) {
                            T.showLong(context, event.getData().toString());
                            unsubscribe();
                        }
                    }
                });
        RxBus.getDefault().postDelay(event);
    }

    public static void showShort(Context context, CharSequence message) {
        if (instance == null) {
            instance = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        instance.show();

        instance=null;
    }

    public static void showLong(Context context, CharSequence message) {
        if (instance == null) {
            instance = Toast.makeText(context, message, Toast.LENGTH_LONG);
        }
        instance.show();
        instance=null;
    }


    public static void hideToast() {
        if (instance != null) {
            instance.cancel();
        }

    }



}
