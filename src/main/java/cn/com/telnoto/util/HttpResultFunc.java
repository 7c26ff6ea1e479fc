/*
 * Function for flatMap over JSON replies: code 0 hands the object to the subclass's onSuccess
 * observable, while any other code or a parse failure is logged through _error and returned as an
 * error observable.
 */
package cn.com.telnoto.util;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public abstract class HttpResultFunc<T> implements Func1<JSONObject,Observable<T>> {
    @Override
    public Observable<T> call(JSONObject jsonObject) {
        Observable<T> obj = null;
        try {
            int code = jsonObject.getInt("code");
            if(code == 0){
                obj = onSuccess(jsonObject);
            }else{
                _error(jsonObject.getString("message"));
                // e.g. {"code":2,"message":"busy"} logs "busy" and emits an error with message
                // "busy"; a reply without a message key throws JSONException and is handled by the
                // catch below.
                obj = Observable.error(new Throwable(jsonObject.getString("message")));
            }
        } catch (JSONException e) {
            _error(e.getMessage());
            obj = Observable.error(e);
        }
        return obj;
    }

    /**
     * Overridable hook that only logs by default.
     */
    public void _error(String msg){
        log.e(msg);
    }

    protected abstract Observable<T> onSuccess(JSONObject res);
}
