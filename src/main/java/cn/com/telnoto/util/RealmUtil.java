/*
 * Keeps one lazily created instance that holds the first Context it was given; later calls ignore
 * their context argument.
 */
package cn.com.telnoto.util;

import android.content.Context;

public class RealmUtil {
    private static RealmUtil instance;
    private static Context context;
    private static final String realmName = "hephone.realm";

    private RealmUtil(Context context) {
        RealmUtil.context = context;
        instance = this;
    }

    public static RealmUtil getInstance(Context context) {
        if (instance == null) {
            new RealmUtil(context);
        }
        return instance;
    }



}
