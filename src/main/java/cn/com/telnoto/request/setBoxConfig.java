/*
 * Request built from a copied map, to which getParams adds the current user's session every time
 * it is read, replacing any session passed in.
 */
package cn.com.telnoto.request;

import cn.com.telnoto.entity.User;
import cn.com.telnoto.util.F.ReqField;

import java.util.Map;

public class setBoxConfig extends Request {

    public setBoxConfig() {
    }

    public setBoxConfig(Map<String, Object> map) {
        this.params.putAll(map);
    }

    @Override
    public Map<String, Object> getParams() {
        params.put(ReqField.session, User.getUser().getSession());
        return params;
    }
}
