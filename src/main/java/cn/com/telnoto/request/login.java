/*
 * Builds login parameters, filling phone number and password from a copy of the current user
 * unless the caller already supplied a phone number.
 */
package cn.com.telnoto.request;

import cn.com.telnoto.entity.User;
import cn.com.telnoto.util.F.ReqField;
import cn.com.telnoto.util.log;

import java.util.Map;

public class login extends Request {

    public login() {
        log.i(getClass().getName());
    }

    public login(Map<String, Object> map) {
        this.params.putAll(map);
    }

    @Override
    public Map<String, Object> getParams() {
        User user = User.getUser().getCopy();
        // The check is on phoneNum alone, so a caller who passes a phone number must pass the
        // password too; userPriv is written on every call either way.
        if(!params.containsKey(ReqField.phoneNum)) {
            params.put(ReqField.phoneNum, user.getPhoneNum());
            params.put(ReqField.password, user.getPwd());
        }
        params.put(ReqField.userPriv,"");
        return this.params;
    }
}
