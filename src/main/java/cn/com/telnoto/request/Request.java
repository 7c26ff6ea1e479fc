package cn.com.telnoto.request;

import cn.com.telnoto.util.F.ReqField;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 请求基类。A request class is named after its cmdType (e.g. login) and adds its own fields in
 * getParams.
 */
public class Request {
    private static final MediaType JSON = MediaType.parse("application/json");

    protected Map<String, Object> params = new HashMap<>();

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Body of a request with no fields of its own.
     */
    public static RequestBody getBody(String cmd) {
        // A null params map selects the no-argument constructor of the request class.
        return build(cmd, null);
    }

    public static RequestBody getBody(String cmd, Map<String, Object> params) {
        // Never passes null, so any request class reached this way needs a public constructor
        // taking a Map.
        return build(cmd, params == null ? new HashMap<String, Object>() : params);
    }

    /**
     * The JSON carries cmdType = cmd and, when a request class named cmd exists, the fields of its
     * getParams() (made with params, or with no arguments when params is null; a cmdType it sets
     * wins), else the params given.
     */
    private static RequestBody build(String cmd, Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        map.put(ReqField.cmdType, cmd);
        Request request = null;
        try {
            // cmd must be the exact simple class name in this package, e.g. "setBoxConfig".
            Class<?> c = Class.forName("cn.com.telnoto.request." + cmd);
            if (params == null) {
                request = (Request) c.newInstance();
            } else {
                request = (Request) c.getConstructor(Map.class).newInstance(params);
            }
        } catch (ClassNotFoundException e) {
            // 没有对应的请求类，直接使用传入的参数
        } catch (Exception e) {
            // A class that exists but lacks the needed constructor, or is not a Request, fails
            // loudly.
            throw new RuntimeException(e);
        }
        if (request != null) {
            // Added after cmdType, so a cmdType set by the request class overwrites cmd.
            map.putAll(request.getParams());
        } else if (params != null) {
            map.putAll(params);
        }
        return RequestBody.create(JSON, new JSONObject(map).toString());
    }
}
