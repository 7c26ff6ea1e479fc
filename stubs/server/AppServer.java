/*
 * A small replacement for the HePhone app server, written for this project (the real server can't be
 * reached here). JDK HTTP server on loopback answering POST /hephone/interface/invoke.action: JSON in
 * (cmdType picks the command), JSON out (code 0 = ok, else a non-zero code and a message).
 * It keeps its state in memory only: users, SMS codes (printed on its console, there is no SMS
 * gateway), sessions, boxes seeded from stubs/server/boxes.json (read from the working directory),
 * members, box configs and uploaded logs. The SIP, media and stun addresses it hands out are this
 * machine's; no such services run behind them. setAppVersion makes it offer an update and serve the APK.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each POST to the invoke path is read as a JSON object and handled while holding the server's
 * lock, so one request at a time touches the maps; code 0 is then added to the result, a Fail
 * becomes its own code and message, and any other exception becomes code 500, always sent with
 * HTTP status 200 (a non-POST gets 405 only inside the JSON). getServerAddress, getAppVersion,
 * getSmsCode, regist, login and uploadException work without a session, and every other command
 * needs a session that login issued. Registration must present the smsId and code issued for the
 * same phone, and that code is removed once it succeeds. getMyBox lists the boxes the caller
 * administers (getType "1") or has joined ("2"). Any other command needs a known boxId;
 * joinBoxCircle checks the invite code and adds the caller, while the rest require the caller to
 * be the admin or a member, and only the admin may use setBoxConfig, where an empty key is stored
 * as "null".
 */
public class AppServer {
    public static final String PATH = "/hephone/interface/invoke.action";
    static final String APK_PATH = "/hephone/download/hephone.apk";
    static final String BOXES = "stubs/server/boxes.json";

    private static String appVersion = "1";
    private static byte[] apk;

    private static class User {
        String phone, password, name, sip;
    }

    private static class Box {
        String id, name, inviteCode, phone, sip, admin;
        List<String> members = new ArrayList<>();
        String[] keys = {"null", "null", "null"};
    }

    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Box> boxes = new LinkedHashMap<>();
    private final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private int smsIds;

    private AppServer(int port) throws Exception {
        JSONArray seed = new JSONArray(new String(Files.readAllBytes(new File(BOXES).toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < seed.length(); i++) {
            JSONObject o = seed.getJSONObject(i);
            Box box = new Box();
            box.id = o.getString("id");
            box.name = o.getString("name");
            box.inviteCode = o.getString("inviteCode");
            box.phone = o.getString("phone");
            box.sip = o.getString("sip");
            box.admin = o.getString("admin");
            boxes.put(box.id, box);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::invoke);
        http.createContext(APK_PATH, ex -> reply(ex, apk == null ? 404 : 200, apk == null ? new byte[0] : apk, "application/vnd.android.package-archive"));
        http.start();
    }

    public static AppServer start(int port) throws Exception {
        return new AppServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The full invoke URL, as GlobalApp.setmInitUrl takes it. */
    public String url() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** Logs received through uploadException, oldest first. */
    public List<JSONObject> logs() {
        return logs;
    }

    /** The version getAppVersion reports (default "1", the app's versionCode: no update); apk (or null) is served as the update. */
    public static void setAppVersion(String version, File apkFile) throws IOException {
        appVersion = version;
        apk = apkFile == null ? null : Files.readAllBytes(apkFile.toPath());
    }

    private void invoke(HttpExchange ex) throws IOException {
        JSONObject res;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new Fail(405, "POST only");
            }
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                res = handle(req.optString("cmdType"), req);
            }
            res.put("code", 0);
        } catch (Fail e) {
            res = new JSONObject();
            put(res, "code", e.code, "message", e.getMessage());
        } catch (Exception e) {
            res = new JSONObject();
            put(res, "code", 500, "message", e.toString());
        }
        reply(ex, 200, res.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
    }

    private static void reply(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject handle(String cmd, JSONObject req) throws Exception {
        JSONObject res = new JSONObject();
        switch (cmd) {
            case "getServerAddress":
                return put(res, "sip", "127.0.0.1", "media", "127.0.0.1", "app", "127.0.0.1:" + getPort(), "stun", "127.0.0.1:3478");
            case "getAppVersion":
                return put(res, "appVersion", appVersion, "appSize", String.valueOf(apk == null ? 0 : apk.length),
                        "md5", apk == null ? "" : md5(apk),
                        "updateUrl", apk == null ? "" : "http://127.0.0.1:" + getPort() + APK_PATH);
            case "getSmsCode": {
                String phone = req.optString("phoneNum");
                if (!phone.matches("\\d{11}")) {
                    throw new Fail(1, "手机号格式不正确");
                }
                if ("regist".equals(req.optString("reason")) && users.containsKey(phone)) {
                    throw new Fail(1, "该手机号已注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(++smsIds, new String[]{phone, code});
                System.out.println("sms code for " + phone + ": " + code);
                return put(res, "smsId", smsIds);
            }
            case "regist": {
                String phone = req.optString("phoneNum");
                String[] sms = smsCodes.get(req.optInt("smsId"));
                if (sms == null || !sms[0].equals(phone) || !sms[1].equals(req.optString("smsCode"))) {
                    throw new Fail(1, "验证码错误");
                }
                if (users.containsKey(phone)) {
                    throw new Fail(1, "该手机号已注册");
                }
                if (req.optString("password").isEmpty()) {
                    throw new Fail(1, "密码不能为空");
                }
                smsCodes.remove(req.optInt("smsId"));
                User u = new User();
                u.phone = phone;
                u.password = req.optString("password");
                u.name = req.optString("userName");
                u.sip = phone + "_1";
                users.put(phone, u);
                return put(res, "message", "注册成功");
            }
            case "login": {
                User u = users.get(req.optString("phoneNum"));
                if (u == null || !u.password.equals(req.optString("password"))) {
                    throw new Fail(1, "手机号或密码错误");
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, u.phone);
                return put(res, "session", session, "sipAccount", u.sip, "userName", u.name, "userPriv", "");
            }
            case "uploadException":
                logs.add(req);
                System.out.println("uploaded log: " + req);
                return put(res, "message", "ok");
        }
        String phone = sessions.get(req.optString("session"));
        if (phone == null) {
            throw new Fail(2, "登录已失效，请重新登录");
        }
        if (cmd.equals("getMyBox")) {
            JSONArray list = new JSONArray();
            String type = req.optString("getType");
            for (Box b : boxes.values()) {
                if (type.equals("1") ? b.admin.equals(phone) : type.equals("2") && b.members.contains(phone)) {
                    list.put(put(new JSONObject(), "boxId", b.id, "boxName", b.name, "inviteCode", b.inviteCode,
                            "iot", b.phone));
                }
            }
            return put(res, "box", list);
        }
        Box box = boxes.get(req.optString("boxId"));
        if (box == null) {
            throw new Fail(1, "设备号不存在");
        }
        boolean admin = box.admin.equals(phone);
        if (cmd.equals("joinBoxCircle")) {
            if (!box.inviteCode.equals(req.optString("inviteCode"))) {
                throw new Fail(1, "邀请码错误");
            }
            if (!admin && !box.members.contains(phone)) {
                box.members.add(phone);
            }
            return put(res, "message", "加入成功");
        }
        if (!admin && !box.members.contains(phone)) {
            throw new Fail(1, "您不是该圈子的成员");
        }
        switch (cmd) {
            case "getCircleUser": {
                JSONArray list = new JSONArray();
                list.put(put(new JSONObject(), "mobile", box.phone, "sipId", box.sip, "userName", box.name, "state", "1", "userPriv", "BOX"));
                list.put(member(box.admin, "ADMIN"));
                for (String m : box.members) {
                    list.put(member(m, "USER"));
                }
                return put(res, "boxId", box.id, "users", list);
            }
            case "getBoxConfig":
                return put(res, "configString", put(new JSONObject(), "key01Nbr", box.keys[0], "key02Nbr", box.keys[1], "key03Nbr", box.keys[2]));
            case "setBoxConfig": {
                if (!admin) {
                    throw new Fail(1, "只有管理员可以修改圈子配置");
                }
                Object conf = req.opt("configString");
                JSONObject keys = conf instanceof JSONObject ? (JSONObject) conf : new JSONObject(conf == null ? "{}" : conf.toString());
                for (int i = 0; i < 3; i++) {
                    String v = keys.optString("key0" + (i + 1) + "Nbr", "null");
                    box.keys[i] = v.isEmpty() ? "null" : v;
                }
                if (!req.optString("boxName").isEmpty()) {
                    box.name = req.optString("boxName");
                }
                if (!req.optString("inviteCode").isEmpty()) {
                    box.inviteCode = req.optString("inviteCode");
                }
                return put(res, "message", "设置成功");
            }
        }
        throw new Fail(1, "unknown cmdType: " + cmd);
    }

    private JSONObject member(String phone, String type) {
        User u = users.get(phone);
        return put(new JSONObject(), "mobile", phone, "sipId", u == null ? phone + "_1" : u.sip, "userName", u == null ? "" : u.name,
                "state", sessions.containsValue(phone) ? "1" : "0", "userPriv", type);
    }

    private static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    /** java server.AppServer [port [appVersion [apkFile]]] */
    public static void main(String[] args) throws Exception {
        if (args.length > 1) {
            setAppVersion(args[1], args.length > 2 ? new File(args[2]) : null);
        }
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("app server at " + server.url());
    }
}
