/*
 * Request for circle data that sends the getMyBox command name as cmdType with getType "2", plus
 * the current session, all written over the caller's map on each getParams call.
 */
package cn.com.telnoto.request;

import cn.com.telnoto.entity.User;
import cn.com.telnoto.util.F.Cmd;
import cn.com.telnoto.util.F.ReqField;
import cn.com.telnoto.util.log;

import java.util.Map;

public class getMyCircle extends Request {

    public getMyCircle() {
        log.i("className : " + this.getClass().getName());
    }

    public getMyCircle(Map<String, Object> map) {
        this.params.putAll(map);
    }

    @Override
    public Map<String, Object> getParams() {
        User user = User.getUser();
        params.put(ReqField.cmdType, Cmd.getMyBox);
        params.put(ReqField.getType,"2");
        params.put(ReqField.session,user.getSession());
        return params;
    }
}
