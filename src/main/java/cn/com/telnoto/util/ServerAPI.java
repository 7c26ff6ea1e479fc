/*
 * Declares the calls to one JSON-over-HTTP backend, for Retrofit to implement. Every method sends
 * a POST with JSON Content-Type and Accept headers to the same relative path, so the operation the
 * server runs can only be told apart by the RequestBody the caller builds. Each reply comes back
 * as an RxJava Observable of JSONObject, which depends on the JSON converter and RxJava call
 * adapter that ServerAPIFactory registers.
 */
package cn.com.telnoto.util;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface ServerAPI {
    String BASE_URL = "http://203.0.113.10:9999/";
    String URL_PATH = "hephone/interface/invoke.action";

    //获取验证码
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> getSmsCode(@Body RequestBody info);

    //注册
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> register(@Body RequestBody info);

    //登录
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> login(@Body RequestBody info);

    //获取服务地址
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> getServerAddress(@Body RequestBody info);

    //获取盒子配置
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> getBoxConfig(@Body RequestBody info);

    //保存盒子配置
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> setBoxConfig(@Body RequestBody info);

    /**
     * Uses the same path and headers as the other calls, so only the request body selects this
     * operation.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> getMyBox(@Body RequestBody info);
    //获取我加入的家庭
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> getMyCircle(@Body RequestBody info);
    //添加盒子到家庭
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> joinBoxCircle(@Body RequestBody info);

    //获取家庭成员
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> getCircleUser(@Body RequestBody info);

    //上报日志
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> uploadException(@Body RequestBody info);

    //获取最新APP版本
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(URL_PATH)
    Observable<JSONObject> getAppVersion(@Body RequestBody info);
}
