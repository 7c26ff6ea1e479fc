/*
 * Realm-stored chat message keyed by id, holding a time, type and text; every field starts as an
 * empty string.
 */
package cn.com.telnoto.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class HeMsg extends RealmObject {

    /**
     * Primary key, left empty by the constructor, so each stored message needs its own distinct id
     * set before it is written.
     */
    @PrimaryKey
    String id;

    String time;
    String type;
    String msg;

    public HeMsg() {
        this.id = "";
        this.time = "";
        this.type = "";
        this.msg = "";
    }

    @Override
    public String toString() {
        return "HeMsg{" +
                "id='" + id + '\'' +
                ", time='" + time + '\'' +
                ", type='" + type + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * The two string constants "left" and "right"; nothing here makes the type field hold one of
     * them.
     */
    public interface MsgType {
        String left = "left";
        String right = "right";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
