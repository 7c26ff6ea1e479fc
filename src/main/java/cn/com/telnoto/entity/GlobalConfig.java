/*
 * Realm-stored app settings row holding SIP, app and media addresses, a STUN server, a video size
 * and a battery optimization value, keyed by id "0" by default. copy produces an unmanaged object
 * with the same settings. update writes a config into the default Realm, replacing the row with
 * the same id.
 */
package cn.com.telnoto.entity;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GlobalConfig extends RealmObject {

    /**
     * Every new instance gets id "0", so objects made by the constructor or by copy all map to the
     * same stored row.
     */
    @PrimaryKey
    private String id;

    private String mSipAddress;

    private String mAppAddress;

    private String mMediaAddress;

    private String mStunServer;

    private String mIgnoreBatteryOptimization;

    private String mVideoSize;

    public GlobalConfig() {
        this.id = "0";
        this.mSipAddress = "";
        this.mAppAddress = "";
        this.mMediaAddress = "";
        this.mStunServer = "";
        // This value starts at "-1"; every other setting starts empty.
        this.mIgnoreBatteryOptimization = "-1";
        this.mVideoSize = "";
    }

    public String getmIgnoreBatteryOptimization() {
        return mIgnoreBatteryOptimization;
    }

    public void setmIgnoreBatteryOptimization(String mIgnoreBatteryOptimization) {
        this.mIgnoreBatteryOptimization = mIgnoreBatteryOptimization;
    }

    public String getmVideoSize() {
        return mVideoSize;
    }

    public void setmVideoSize(String mVideoSize) {
        this.mVideoSize = mVideoSize;
    }

    public String getmStunServer() {
        return mStunServer;
    }

    public void setmStunServer(String mStunServer) {
        this.mStunServer = mStunServer;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getmSipAddress() {
        return mSipAddress;
    }

    public void setmSipAddress(String mSipAddress) {
        this.mSipAddress = mSipAddress;
    }

    public String getmAppAddress() {
        return mAppAddress;
    }

    public void setmAppAddress(String mAppAddress) {
        this.mAppAddress = mAppAddress;
    }

    public String getmMediaAddress() {
        return mMediaAddress;
    }

    public void setmMediaAddress(String mMediaAddress) {
        this.mMediaAddress = mMediaAddress;
    }

    public GlobalConfig copy() {
        // id is not copied: the new object keeps the constructor's "0", so updating a copy of a
        // config stored under another id writes to row "0".
        GlobalConfig config = new GlobalConfig();
        config.setmStunServer(this.getmStunServer());
        config.setmSipAddress(this.getmSipAddress());
        config.setmMediaAddress(this.getmMediaAddress());
        config.setmVideoSize(this.getmVideoSize());
        config.setmAppAddress(this.getmAppAddress());
        config.setmIgnoreBatteryOptimization(this.getmIgnoreBatteryOptimization());
        return config;
    }

    @Override
    public String toString() {
        return "GlobalConfig{" +
                "id='" + id + '\'' +
                ", mSipAddress='" + mSipAddress + '\'' +
                ", mAppAddress='" + mAppAddress + '\'' +
                ", mMediaAddress='" + mMediaAddress + '\'' +
                ", mStunServer='" + mStunServer + '\'' +
                ", mVideoSize='" + mVideoSize + '\'' +
                ", mIgnoreBatteryOptimization='" + mIgnoreBatteryOptimization + '\'' +
                '}';
    }

    /**
     * copyToRealmOrUpdate inserts the config, or overwrites the stored row with the same id,
     * within one transaction; the Realm is closed once the commit is done.
     */
    public static void update(GlobalConfig config) {
        Realm mRealm = Realm.getDefaultInstance();
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(config);
        mRealm.commitTransaction();
        mRealm.close();
    }
}
