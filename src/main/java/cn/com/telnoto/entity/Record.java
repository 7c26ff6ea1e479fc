package cn.com.telnoto.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A call record keyed by rId. type is 来电 or 去电; state stays "" until the call is answered
 * (接通) or ends unanswered (未接通). startTime is the creation time; endTime, in milliseconds,
 * is set when the call ends.
 */
public class Record extends RealmObject {
    @PrimaryKey
    private String rId;
    private String phone;
    private String type;
    private String state;
    private Date createDate;
    private long startTime;
    private long endTime;

    public Record() {
        // rId is the primary key and starts as "", so every record stored without setrId has the
        // same key.
        this.rId = "";
        this.phone = "";
        this.type = "";
        this.state = "";
        this.createDate = new Date();
        // startTime is createDate in milliseconds; endTime stays 0 until the call ends.
        this.startTime = createDate.getTime();
        this.endTime = 0;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
