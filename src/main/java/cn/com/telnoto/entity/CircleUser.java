/*
 * Realm-stored circle member keyed by phone, with a name, type, SIP id and state. Two factories
 * build members from JSON objects and differ only in where a non-self member's state comes from.
 * Members compare by phone for equality and hashing. They sort by getOrder: admin first, then box,
 * then everyone else by the leading phone digits.
 */
package cn.com.telnoto.entity;

import android.support.annotation.NonNull;

import cn.com.telnoto.util.RealmDao;
import cn.com.telnoto.util.StringUtil;
import cn.com.telnoto.util.log;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleUser extends RealmObject implements Comparable<CircleUser> {

    @RealmDao.RunTime
    @PrimaryKey
    private String phone;
    private String name;
    private String type;
    private String sip;
    private String state;

    /**
     * Type strings matched by getOrder and by the JSON factories.
     */
    public interface userType {
        String box = "BOX";
        String admin = "ADMIN";
        String self = "SELF";
        String user = "USER";
    }

    public CircleUser() {
        this.phone = "";
        this.name = "";
        this.sip = "";
        this.type = "";
        // State starts at "0", while every other field starts empty.
        this.state = "0";
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public static CircleUser getEmpty() {
        return new CircleUser();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // When StringUtil.isNull reports the name as missing, the placeholder 匿名 is stored
        // instead.
        if (StringUtil.isNull(name)) {
            this.name = "匿名";
        } else {
            this.name = name;
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSip() {
        return sip;
    }

    public void setSip(String sip) {
        this.sip = sip;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static CircleUser getUserByJsonObjWithoutState(JSONObject obj, String type) {
        CircleUser user = CircleUser.getEmpty();
        // Keys are read in the order mobile, sipId, userName. If one is missing, the JSONException
        // is logged and the user is returned with the earlier fields set and the rest at their
        // defaults.
        try {
            user.setPhone(obj.getString("mobile"));
            user.setSip(obj.getString("sipId"));
            user.setType(type);
            user.setName(obj.getString("userName"));
            // SELF gets state "1" and every other type gets "-1", whatever state the JSON carries.
            if (type.equals(userType.self)) {
                user.setState("1");
            } else {
                user.setState("-1");
            }
        } catch (JSONException e) {
            log.w(e.toString());
        }
        return user;
    }

    public static CircleUser getUserByJsonObj(JSONObject obj, String type) {
        CircleUser user = CircleUser.getEmpty();
        try {
            user.setPhone(obj.getString("mobile"));
            user.setSip(obj.getString("sipId"));
            user.setType(type);
            user.setName(obj.getString("userName"));
            if (type.equals(userType.self)) {
                user.setState("1");
            } else {
                // A missing state key lands in the catch and leaves the default "0".
                user.setState(obj.getString("state"));
            }
        } catch (JSONException e) {
            log.w(e.toString());
        }
        return user;
    }

    /**
     * Equality compares only phone; anything that is not a CircleUser, null included, is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CircleUser)) return false;
        CircleUser user = (CircleUser) o;
        return this.getPhone().equals(user.getPhone());
    }

    @Override
    public int hashCode() {
        // Hashes the phone, matching equals.
        return getPhone().hashCode();
    }

    @Override
    public String toString() {
        return "CircleUser{" +
                "phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", sip='" + sip + '\'' +
                '}';
    }

    public Integer getOrder() {
        // ADMIN gives 0 and BOX gives 1. Any other type gives 2 plus the first six phone
        // characters read as an integer: phone 13800138000 gives 138001 + 2 = 138003. A phone
        // shorter than six characters, or with non-digits in those places, throws.
        return getType().equals(userType.admin) ? 0 : (getType().equals(userType.box) ? 1 : 2 + Integer.valueOf(getPhone().substring(0, 6)));
    }

    @Override
    public int compareTo(@NonNull CircleUser o) {
        return this.getOrder().compareTo(o.getOrder());
    }
}
