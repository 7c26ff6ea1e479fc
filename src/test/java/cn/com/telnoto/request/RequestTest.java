/*
 * Checks the JSON bodies that Request.getBody builds: a command with its own class adds fields
 * taken from the stored user, and any other command sends its params as they are, next to cmdType.
 */
package cn.com.telnoto.request;

import static org.junit.Assert.assertEquals;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;

public class RequestTest extends AppTestBase {

    /**
     * Writes the body into an okio Buffer and parses the UTF-8 text as JSON.
     */
    private static JSONObject json(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return new JSONObject(buffer.readUtf8());
    }

    @Test
    public void commandWithItsOwnClassAddsItsFields() throws Exception {
        User user = User.getUser().getCopy();
        user.setPhoneNum("13700000000");
        user.setPwd(StringUtil.encodeMD5("secret"));
        user.setSession("session-1");
        User.update(user);

        JSONObject login = json(Request.getBody("login"));
        assertEquals("login", login.getString("cmdType"));
        assertEquals("13700000000", login.getString("phoneNum"));
        assertEquals(StringUtil.encodeMD5("secret"), login.getString("password"));

        // The command name "getMyCircle" goes out as cmdType "getMyBox" with getType "2" and the
        // stored session.
        JSONObject circles = json(Request.getBody("getMyCircle"));
        assertEquals("getMyBox", circles.getString("cmdType"));
        assertEquals("2", circles.getString("getType"));
        assertEquals("session-1", circles.getString("session"));
    }

    @Test
    public void commandWithoutOwnClassPassesParamsThrough() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNum", "13700000000");
        params.put("reason", "regist");

        JSONObject body = json(Request.getBody("getSmsCode", params));
        assertEquals("getSmsCode", body.getString("cmdType"));
        assertEquals("13700000000", body.getString("phoneNum"));
        assertEquals("regist", body.getString("reason"));
        // Three keys in all: cmdType plus the two params, with nothing added.
        assertEquals(3, body.length());
    }
}
