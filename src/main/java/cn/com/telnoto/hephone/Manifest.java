/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package cn.com.telnoto.hephone;

@SuppressWarnings("unused")
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.com.telnoto.hephone.permission.JPUSH_MESSAGE";
  }
}
