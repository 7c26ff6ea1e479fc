// A small stand-in for JPush's JPushInterface, written for this project (no JPush service here). It
// keeps the alias it is given (getAlias reads it back) and answers the callback at once: 0 on success,
// 6001 when alias and tags are both null, as JPush does. Nothing is sent anywhere.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static volatile String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /**
     * A null alias leaves the kept one as it is, as in JPush.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (alias != null) {
            JPushInterface.alias = alias;
        }
        if (callback != null) {
            callback.gotResult(alias == null && tags == null ? 6001 : 0, alias, tags);
        }
    }

    /** Not JPush's API: the alias last set, for checking a run. */
    public static String getAlias(Context context) {
        return alias;
    }
}
