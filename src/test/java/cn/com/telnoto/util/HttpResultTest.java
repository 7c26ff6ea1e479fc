/*
 * Sends a refused reply, code 1 with a message, through HttpResultSubscriber, HttpResultFunc and
 * HttpResultFuncMap. It checks that none of them calls onSuccess and that each passes the server's
 * message on.
 */
package cn.com.telnoto.util;

import static org.junit.Assert.assertEquals;

import cn.com.telnoto.AppTestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import rx.Observable;

public class HttpResultTest extends AppTestBase {

    @Test
    public void nonZeroCodeTakesTheErrorPathWithTheServersMessage() throws Exception {
        JSONObject refused = new JSONObject().put("code", 1).put("message", "验证码错误");
        final List<String> seen = new ArrayList<>();

        Observable.just(refused).subscribe(new HttpResultSubscriber() {
            @Override
            public void onSuccess(JSONObject res) {
                seen.add("success");
            }

            @Override
            public void _onError(Throwable e) {
                seen.add(e.getMessage());
            }
        });
        // Both functions hand the refusal on to the subscriber's onError, not a null.
        Observable.just(refused).flatMap(new HttpResultFunc<String>() {
            @Override
            protected Observable<String> onSuccess(JSONObject res) {
                seen.add("success");
                return Observable.just("");
            }

            @Override
            public void _error(String msg) {
                seen.add(msg);
            }
        }).subscribe(s -> seen.add("next"), e -> seen.add(e.getMessage()));
        Observable.just(refused).map(new HttpResultFuncMap<String>() {
            @Override
            public String onSuccess(JSONObject res) {
                seen.add("success");
                return "";
            }

            @Override
            public void _error(String msg) {
                seen.add(msg);
            }
        }).subscribe(s -> seen.add("next"), e -> seen.add(e.getMessage()));

        // Five entries: one from the subscriber's _onError, then two each from the flatMap and map
        // functions, from _error and from onError.
        assertEquals(Collections.nCopies(5, "验证码错误"), seen);
    }
}
