/*
 * Request that reports the app type, the "android" OS type and the installed version code, on top
 * of any parameters given at construction.
 */
package cn.com.telnoto.request;

import cn.com.telnoto.entity.User;
import cn.com.telnoto.util.F.ReqField;
import cn.com.telnoto.util.F.ReqValue;
import cn.com.telnoto.util.GlobalApp;
import cn.com.telnoto.util.log;

import java.util.Map;

public class getAppVersion extends Request {

    public getAppVersion() {
        log.i("className : " + this.getClass().getName());
    }

    public getAppVersion(Map<String, Object> map) {
        this.params.putAll(map);
    }

    @Override
    public Map<String, Object> getParams() {
        User user = User.getUser();
        // getParams writes into the inherited map itself, so repeated calls overwrite the same
        // three keys; the version is GlobalApp's versionCode string, which is empty if the package
        // lookup fails.
        params.put(ReqField.appType,ReqValue.appType);
        params.put("osType","android");
        params.put("appVersion",GlobalApp.getCurrentVersion());
        return params;
    }
}
