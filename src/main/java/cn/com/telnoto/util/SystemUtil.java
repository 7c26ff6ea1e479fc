/*
 * Static device queries: whether a network is connected, brand, EMUI property text with its major
 * version, and IMEI. Each one returns a fallback ("", 0 or false) instead of throwing on the
 * handled failure cases.
 */
package cn.com.telnoto.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * 系统信息工具类
 */
public class SystemUtil {

    /**
     * 当前是否有可用的网络连接。A null context (no screen yet) counts as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context returns false before any system service is looked up.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 手机厂商，e.g. "HUAWEI"
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * EMUI版本，e.g. "EmotionUI_5.0"，读系统属性ro.build.version.emui；不是华为系统时返回""。
     */
    public static String getUI() {
        try {
            // SystemProperties is hidden from the public SDK, so it is reached by reflection. Any
            // failure gives "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, "ro.build.version.emui", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * EMUI的主版本号，e.g. "EmotionUI_10.0"为10；读不到数字时为0。
     */
    public static int getUIVersion() {
        // Worked example: "EmotionUI_10.0" gives "10", then "010", then 10. No match gives "",
        // then "0", then 0, so parseInt never sees an empty string.
        return Integer.parseInt("0" + StringUtil.getStringByReg(getUI(), "_(\\d+)"));
    }

    /**
     * 设备IMEI，需要READ_PHONE_STATE权限；读不到时返回""。
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // getDeviceId can return null, which is mapped to "".
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
