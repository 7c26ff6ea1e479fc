/*
 * Builds Retrofit implementations of service interfaces such as ServerAPI from one shared factory
 * object. Each createService call makes a new Retrofit and a new OkHttpClient and reads
 * GlobalApp's init URL at that moment, so a changed URL applies on the next call. Setup failures
 * are not thrown: they are posted on RxBus as a ToastShow event, and the caller receives null.
 */
package cn.com.telnoto.util;

import cn.com.telnoto.entity.MEvent;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ServerAPIFactory {
    private static final long DEFAULT_TIMEOUT = 10;

    private ServerAPIFactory() {
    }

    public static ServerAPIFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    JSONObject response;

    //服务器地址取自GlobalApp的init URL（scheme://host:port/）
    public <S> S createService(Class<S> serviceClass) {
        S S = null;
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HttpUrl.parse(GlobalApp.getmInitUrl()).resolve("/"))
                    .client(getOkHttpClient())
                    .addConverterFactory(JsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            S = retrofit.create(serviceClass);
        } catch (Exception e) {
            MEvent<String> event = new MEvent<>();
            event.setData(e.getMessage());
            event.setCmd("ToastShow");
            RxBus.getDefault().post(event);
        }
        return S;
    }

    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // 设置超时时间
        httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        return httpClientBuilder.build();
    }

    /**
     * The instance is created once, the first time getInstance reads it, through class
     * initialization.
     */
    private static class SingletonHolder {
        private static final ServerAPIFactory INSTANCE = new ServerAPIFactory();
    }
}
