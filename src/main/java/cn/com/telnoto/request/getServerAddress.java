/*
 * Request that passes on only the parameters given to its constructor and adds no session or other
 * fields of its own.
 */
package cn.com.telnoto.request;

import cn.com.telnoto.util.log;

import java.util.Map;

public class getServerAddress extends Request {

    public getServerAddress() {
    	log.i("请求：");
    }

    public getServerAddress(Map<String, Object> map) {
        this.params.putAll(map);
        log.i(params.toString());
    }

    @Override
    public Map<String, Object> getParams() {
        return this.params;
    }
}
