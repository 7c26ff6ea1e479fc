/*
 * Wraps an RxJava subscriber for MEvent values so subclasses only implement onSuccess, optionally
 * filtered by a command string given at construction. Each event goes from onNext through
 * onSuccessWithCmd to onSuccess when the filter passes.
 */
package cn.com.telnoto.util;

import cn.com.telnoto.entity.MEvent;

import org.json.JSONException;

import rx.Subscriber;

public abstract class MEventSubcriber extends Subscriber<MEvent> {
    private String cmd = "";
    public abstract void onSuccess(MEvent obj)throws JSONException;

    public MEventSubcriber() {
    }
    public MEventSubcriber(String cmd) {
        this.cmd = cmd;
    }

    @Override
    public void onCompleted() {
        unsubscribe();
    }

    @Override
    public void onError(Throwable e) {
        unsubscribe();
    }

    public void onSuccessWithCmd(MEvent mEvent)throws JSONException{
        // With an empty cmd every event passes; otherwise only events whose getCmd equals cmd
        // reach onSuccess, and the rest are dropped.
        if(cmd.length()>0 && cmd.equals(mEvent.getCmd())){
            onSuccess(mEvent);
        }else if(cmd.length()==0){
            onSuccess(mEvent);
        }
    }

    @Override
    public void onNext(MEvent mEvent) {
            //解析指令
        try{
            onSuccessWithCmd(mEvent);
        } catch (Exception e) {
            log.e(e);
            T.showByRxBus(GlobalApp.getInstance().getApplicationContext(),e.toString());
            // A failure while handling one event ends the subscription, because onError here
            // unsubscribes.
            onError(e);
        }
    }
}
