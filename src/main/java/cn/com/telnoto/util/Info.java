/*
 * Shows toast messages posted from anywhere through RxBus. setupOn subscribes a context to Info
 * events and keeps that subscription in a static map keyed by the context's class name, and
 * unsetupOn removes and cancels it. show and showLong post an Info whose level becomes the toast
 * duration. Toasts are built on the main thread through observeOn, so posting from background
 * threads works.
 */
package cn.com.telnoto.util;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class  Info {
    private String message;
    private int level;
    private Info(String message, int level){
        this.message = message;
        this.level = level;
    }
    private static HashMap<String,Subscription> map;
    /**
     * Creates the map on first use; the second null check inside the lock keeps two threads from
     * each creating one.
     */
    private static HashMap<String,Subscription> map(){
        if(map==null){
            synchronized (Info.class){
                if(map == null){
                    map = new HashMap<>();
                }
            }
        }
        return map;
    }

    public static Subscription setupOn(final Context context){
        // Keys are class names, so setting up a second instance of the same class unsubscribes and
        // replaces the first instance's subscription.
        Subscription subscription = map().get(context.getClass().getName());
        if(subscription!=null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        subscription = RxBus.getDefault().toObservable(Info.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Info>() {
            @Override
            public void call(Info info) {
                // The captured context is held by this subscription until it is unsubscribed,
                // which unsetupOn or a later setupOn for the same class does.
                Toast.makeText(context,info.message,info.level).show();
            }
        });
        map().put(context.getClass().getName(), subscription);
        return subscription;
    }

    public static void unsetupOn(final Context context){
        // Removing the entry lets a later setupOn start fresh; a context that was never set up is
        // a no-op.
        Subscription subscription = map().remove(context.getClass().getName());
        if(subscription!=null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }

    public static void show(String message){
        RxBus.getDefault().post(new Info(message,Toast.LENGTH_SHORT));
    }

    public static void showLong(String message){
        RxBus.getDefault().post(new Info(message,Toast.LENGTH_LONG));
    }

}
