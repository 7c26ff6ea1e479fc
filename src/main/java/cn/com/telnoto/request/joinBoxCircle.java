/*
 * Request for joining a box circle, built from caller-supplied parameters with the current user's
 * session written over any session key on each getParams call.
 */
package cn.com.telnoto.request;

import cn.com.telnoto.entity.User;
import cn.com.telnoto.util.F.ReqField;

import java.util.Map;

public class joinBoxCircle extends Request {

    public joinBoxCircle() {
    }

    public joinBoxCircle(Map<String, Object> map) {
        params.putAll(map);
    }

    @Override
    public Map<String, Object> getParams() {
        User user = User.getUser();
        params.put(ReqField.session, user.getSession());
        return params;
    }
}
