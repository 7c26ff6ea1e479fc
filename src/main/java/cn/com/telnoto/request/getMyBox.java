/*
 * Request for the user's boxes: getParams adds getType "1" and the current session to the
 * inherited parameter map, replacing any values the caller passed under those keys.
 */
package cn.com.telnoto.request;

import cn.com.telnoto.entity.User;
import cn.com.telnoto.util.F.ReqField;
import cn.com.telnoto.util.log;

import java.util.Map;

public class getMyBox extends Request {

    public getMyBox() {
        log.i("className : " + this.getClass().getName());
    }

    public getMyBox(Map<String, Object> map) {
        this.params.putAll(map);
    }

    @Override
    public Map<String, Object> getParams() {
        User user = User.getUser();
        // getMyCircle sends "2" under this same key.
        params.put(ReqField.getType,"1");
        params.put(ReqField.session,user.getSession());
        return params;
    }
}
