/*
 * Realm-stored chat room keyed by its primary key id, holding two HeMsg lists, msgs and
 * unReadMsgs; equality goes by id alone.
 */
package cn.com.telnoto.entity;

import cn.com.telnoto.util.RealmDao;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ChatRoom extends RealmObject {
    @RealmDao.RunTime
    @PrimaryKey
    String id;
    RealmList<HeMsg> msgs;
    RealmList<HeMsg> unReadMsgs;

    /**
     * Starts with an empty id and two empty lists, so the getters of a freshly built room do not
     * return null.
     */
    public ChatRoom() {
        this.id = "";
        msgs = new RealmList<>();
        unReadMsgs = new RealmList<>();
    }

    public RealmList<HeMsg> getUnReadMsgs() {
        return unReadMsgs;
    }

    public void setUnReadMsgs(RealmList<HeMsg> unReadMsgs) {
        this.unReadMsgs = unReadMsgs;
    }

    public RealmList<HeMsg> getMsgs() {
        return msgs;
    }

    public void setMsgs(RealmList<HeMsg> msgs) {
        this.msgs = msgs;
    }

    @Override
    public boolean equals(Object o) {
        // Null or any object that is not a ChatRoom is unequal; otherwise the two ids are
        // compared.
        if (!(o instanceof ChatRoom)) {
            return false;
        }
        return id.equals(((ChatRoom) o).getId());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
