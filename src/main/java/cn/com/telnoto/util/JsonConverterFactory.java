/*
 * Turns Retrofit response bodies into JSONObject when the declared type is exactly JSONObject, and
 * declines any other type so other factories handle it.
 */
package cn.com.telnoto.util;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit转换器：把响应体解析为JSONObject。请求体已是RequestBody，由Retrofit自带的转换器处理。
 */
public class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    private JsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so it goes on to
        // the next factory.
        if (type != JSONObject.class) {
            return null;
        }
        return new Converter<ResponseBody, JSONObject>() {
            @Override
            public JSONObject convert(ResponseBody value) throws IOException {
                try {
                    return new JSONObject(value.string());
                } catch (JSONException e) {
                    // Wrapped so that a malformed body fails the call through the IOException that
                    // convert is allowed to throw.
                    throw new IOException(e);
                }
            }
        };
    }
}
