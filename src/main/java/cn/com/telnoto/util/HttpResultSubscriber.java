/*
 * Subscriber base for JSON replies: onNext calls onSuccess for code 0 and sends every other code,
 * parse error or exception thrown by onSuccess to _onError, as onError does for stream errors.
 */
package cn.com.telnoto.util;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public abstract class HttpResultSubscriber extends Subscriber<JSONObject> {
    @Override
    public void onCompleted() {
        // Unsubscribes once the stream completes.
        unsubscribe();
    }

    @Override
    public void onError(Throwable e) {
        _onError(e);
    }

    @Override
    public void onNext(JSONObject res) {
        try {
            if (res.getInt("code") == 0) {
                onSuccess(res);
            } else {
                _onError(new Throwable(res.getString("message")));
            }
        } catch (JSONException e) {
            _onError(e);
        } catch (Exception e) {
            _onError(e);
        }
    }

    /**
     *
     * @param res
     * @throws Exception 当发生异常时，会回调本地的_onError
     */
    public abstract void onSuccess(JSONObject res) throws Exception;

    /**
     * Default error handling logs, prints the stack trace and unsubscribes; an override replaces
     * all three.
     */
    public void _onError(Throwable e){
        log.e(e);
        e.printStackTrace();
        unsubscribe();
    }
}
