package cn.com.telnoto.entity;

import cn.com.telnoto.Dao.RealmDao;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The register form as the user left it, one Realm row under id "0".
 */
public class LoginEntity extends RealmObject {
    @PrimaryKey
    private String id;
    private String name;
    private String pwd;
    private String pwdRe;
    private String phone;

    /**
     * Every field but id starts empty.
     */
    public LoginEntity() {
        this.id = "0";
        this.name = "";
        this.pwd = "";
        this.pwdRe = "";
        this.phone = "";
    }

    public static LoginEntity getEmptyLoginInfo() {
        return new LoginEntity();
    }

    /**
     * Returns the stored form, never null: when none is stored yet, an empty one is stored first.
     */
    public static LoginEntity getLoginEntity() {
        // The row is looked up again after storing, because update keeps no handle to the stored
        // row and the empty form passed in stays unstored.
        LoginEntity entity = RealmDao.getObjById(LoginEntity.class, "0");
        if (entity == null) {
            update(getEmptyLoginInfo());
            entity = RealmDao.getObjById(LoginEntity.class, "0");
        }
        return entity;
    }

    /**
     * Inserts or replaces the row "0" in one transaction.
     */
    public static void update(LoginEntity entity) {
        RealmDao.updateObj(entity);
    }

    /**
     * An unstored copy that can be changed without a Realm transaction.
     */
    public LoginEntity getCopy() {
        // The copy keeps id "0" from the constructor, so updating it replaces the same row.
        LoginEntity entity = new LoginEntity();
        entity.name = this.name;
        entity.pwd = this.pwd;
        entity.pwdRe = this.pwdRe;
        entity.phone = this.phone;
        return entity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwdRe() {
        return pwdRe;
    }

    public void setPwdRe(String pwdRe) {
        this.pwdRe = pwdRe;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        // pwd and pwdRe are left out of the text.
        return "LoginEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
