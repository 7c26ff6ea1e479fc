/*
 * Static text helpers: empty-text test, first regex group, MD5 hex, mobile-number check and stack
 * trace to string. They share no state.
 */
package cn.com.telnoto.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * null, blank text and the text "null" all count as empty.
     */
    public static boolean isNull(String str) {
        // Worked example: "  null " counts as empty after trimming, but "NULL" does not, because
        // equals is case-sensitive.
        return str == null || str.trim().length() == 0 || str.trim().equals("null");
    }

    /**
     * 返回第一个匹配中的第一个分组，没有匹配时返回""。
     * e.g. getStringByReg("<sip:138_1@host>", "<sip:([\\d]+?)_") gives "138".
     */
    public static String getStringByReg(String str, String reg) {
        // reg must contain at least one capturing group, or group(1) throws when it matches.
        Matcher matcher = Pattern.compile(reg).matcher(str);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * MD5, 32 lower-case hex digits of the UTF-8 bytes.
     */
    public static String encodeMD5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask gives a value from 0 to 255 instead of a negative one, and %02x keeps
                // the leading zero, so the 16 bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new RuntimeException(e);
        }
    }

    /**
     * 手机号：1开头，第二位3-9，共11位
     */
    public static boolean isPhone(String phone) {
        // matches tests the whole string, and phone must not be null.
        return phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 异常的完整堆栈信息
     */
    public static String getStackInfo(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // A null throwable yields an empty string.
        if (e != null) {
            e.printStackTrace(printWriter);
        }
        printWriter.flush();
        return writer.toString();
    }
}
