/*
 * Holds the string constants shared by requests, responses and bus events: server command names,
 * request and response field keys, event command names and fixed request values. Interface fields
 * are implicitly public static final, so each nested interface serves as a constant namespace,
 * referenced as F.Cmd, F.ReqField and so on.
 */
package cn.com.telnoto.util;

public class F {
    /**
     * Each command constant's value equals its own name.
     */
    public interface Cmd {
        String getServerAddress = "getServerAddress";
        String getSmsCode = "getSmsCode";
        String getInviteCode = "getInviteCode";
        String regist = "regist";
        String getSipAccount = "getSipAccount";
        String login = "login";
        String uploadException = "uploadException";
        String getMyBox = "getMyBox";
        String getMyCircle = "getMyCircle";
        String joinBoxCircle = "joinBoxCircle";
        String getCircleUser = "getCircleUser";
        String setBoxConfig = "setBoxConfig";
        String getBoxConfig = "getBoxConfig";
        String getAppVersion = "getAppVersion";
    }

    /**
     * ResField and ReqField share some keys, such as session and userPriv, with identical values.
     */
    public interface ResField {
        String session = "session";
        String userPriv = "userPriv";
        String userName = "userName";
        String smsId = "smsId";
        String code = "code";
        String message = "message";
        String sipAccount = "sipAccount";
        String sip = "sip";
        String media = "media";
        String app = "app";
        String box = "box";
    }

    public interface ReqField {
        String session = "session";
        String userPriv = "userPriv";
        String userName = "userName";
        String password = "password";
        String boxId = "boxId";
        String cmdType = "cmdType";
        String smsId = "smsId";
        String smsCode = "smsCode";
        String phoneNum = "phoneNum";
        String reason = "reason";
        String nickName = "nickName";
        String getType = "getType";
        String version = "version";
        String appType = "appType";
    }

    /**
     * Command names for events posted on RxBus; GlobalApp uses netState for connectivity events.
     * Its name matches the MEvent entity class, so files importing that class refer to this one as
     * F.MEvent.
     */
    public interface MEvent {
        String refreshIcon = "refreshIcon";
        String netState = "netState";
        String listMsgChanged = "listMsgChanged";
        String receiveMsg = "receiveMsg";
    }

    public interface ReqValue {

        /**
         * Sent by getAppVersion under ReqField.appType.
         */
        String appType = "12";
    }
}
