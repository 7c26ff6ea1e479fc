package cn.com.telnoto.util;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;

public abstract class HttpResultFuncMap<T> implements Func1<JSONObject,T> {
    @Override
    public T call(JSONObject obj) {

        try {
            int code = obj.getInt("code");
            if(code ==0){
                return onSuccess(obj);
            }
            _error(obj.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
            _error(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            _error(e.getMessage());
        }
        return null;
    }

    public void _error(String msg){
        log.e(msg);
    }

    public abstract T onSuccess(JSONObject jsonObject) throws Exception;
}
