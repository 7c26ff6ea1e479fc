package cn.com.telnoto.entity;

import cn.com.telnoto.util.RealmDao;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The user of this phone, one Realm row under id "0": phone, md5 password, session, SIP account
 * and name. A user without a session has not logged in.
 */
public class User extends RealmObject {
    @RealmDao.RunTime
    @PrimaryKey
    private String id;
    private String phoneNum;
    private String pwd;
    private String session;
    private String sipAddress;
    private String name;

    /**
     * Every field but id starts empty.
     */
    public User() {
        this.id = "0";
        this.phoneNum = "";
        this.pwd = "";
        this.session = "";
        this.sipAddress = "";
        this.name = "";
    }

    public static User getEmptyUser() {
        return new User();
    }

    /**
     * Returns the stored user, never null: when none is stored yet, an empty one is stored first.
     * Change a getCopy() of it and store that with update.
     */
    public static User getUser() {
        // Called by its full name because cn.com.telnoto.util.RealmDao is the RealmDao imported
        // here.
        User user = cn.com.telnoto.Dao.RealmDao.getObjById(User.class, "0");
        if (user == null) {
            update(getEmptyUser());
            user = cn.com.telnoto.Dao.RealmDao.getObjById(User.class, "0");
        }
        return user;
    }

    /**
     * Inserts or replaces the row "0" in one transaction.
     */
    public static void update(User user) {
        cn.com.telnoto.Dao.RealmDao.updateObj(user);
    }

    /**
     * An unstored copy that can be changed without a Realm transaction.
     */
    public User getCopy() {
        // The copy keeps id "0" from the constructor, so update(copy) replaces the stored user.
        User user = new User();
        user.setPhoneNum(this.phoneNum);
        user.setPwd(this.pwd);
        user.setSession(this.session);
        user.setSipAddress(this.sipAddress);
        user.setName(this.name);
        return user;
    }

    /**
     * True when the user has no session, i.e. has not logged in.
     */
    public boolean isEmpty() {
        // A null session counts as not logged in, the same as an empty one.
        return session == null || session.length() == 0;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public void setSipAddress(String sipAddress) {
        this.sipAddress = sipAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
