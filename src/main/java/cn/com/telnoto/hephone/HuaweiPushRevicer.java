/*
 * Handles Huawei push callbacks. A new token is stored in a static field and registration through
 * HePhoneManager is run again. A pass-through message is logged and starts a call through
 * MainActivity. Opening a notification launches IncomingActivity with a phone and name read from
 * its JSON payload, and push connection changes are broadcast.
 */
package cn.com.telnoto.hephone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.log;

import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONArray;
import org.json.JSONException;

public class HuaweiPushRevicer extends PushReceiver {

    /**
     * Empty until the first onToken; static, so it lasts for the process rather than one receiver
     * instance, and is read through getS_token.
     */
    private static String s_token = "";

    public static final String ACTION_UPDATEUI = "action.updateUI";

    public static String getS_token() {
        return s_token;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        extras.keySet();
        log.i("belongId为:" + belongId);
        log.i("Token为:" + token);
        s_token = token;
        try {
            // Runs after s_token is updated, and any exception from it is only logged.
            HePhoneManager.getDefaultInstance().register();
        } catch (Exception e) {
            log.e(e);
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        super.onPushMsg(context, msg, bundle);
        try {
            String content = new String(msg, "UTF-8");
            log.i("收到PUSH透传消息,消息内容为:" + content);
            // The message text is only logged; the call is started with a new, empty CircleUser.
            MainActivity.getInstance().startCallUser(new CircleUser());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        log.i("onEvent");
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            String pushMsg = extras.getString("pushMsg");
            try {
                log.i(pushMsg);
                // Expects an array whose element 0 holds "phone" and element 1 holds "name", e.g.
                // [{"phone":"123"},{"name":"Li"}]. A missing element or key throws JSONException,
                // which is caught, and no screen opens.
                JSONArray array = new JSONArray(pushMsg);
                String phone = array.getJSONObject(0).getString("phone");
                String name = array.getJSONObject(1).getString("name");
                log.i(phone);
                Intent intent = new Intent(context, IncomingActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("name", name);
                // Starting an activity from a context that is not an Activity requires the
                // new-task flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        log.i("Push连接状态为:" + pushState);
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        // Listeners for ACTION_UPDATEUI get the state in the pushState extra, with type fixed at 2
        // for this update.
        intent.putExtra("type", 2);
        intent.putExtra("pushState", pushState);
        context.sendBroadcast(intent);
    }
}
