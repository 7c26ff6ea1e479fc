/*
 * Function for map over JSON replies: code 0 returns the subclass's onSuccess result, and every
 * other outcome is thrown as a RuntimeException, which a map operator delivers downstream as
 * onError.
 */
package cn.com.telnoto.util;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;

public abstract class HttpResultFuncMap<T> implements Func1<JSONObject,T> {
    @Override
    public T call(JSONObject obj) {
        RuntimeException error;
        try {
            int code = obj.getInt("code");
            if(code ==0){
                return onSuccess(obj);
            }
            _error(obj.getString("message"));
            // A non-zero code yields an exception with only the server message and no cause.
            error = new RuntimeException(obj.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
            _error(e.getMessage());
            error = new RuntimeException(e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            _error(e.getMessage());
            error = new RuntimeException(e.getMessage(), e);
        }
        throw error;
    }

    public void _error(String msg){
        log.e(msg);
    }

    public abstract T onSuccess(JSONObject jsonObject) throws Exception;
}
