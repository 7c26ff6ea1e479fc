package cn.com.telnoto.Dao;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

/**
 * Realm读写。Reads return the stored objects themselves (copy them before changing them outside
 * a write); writes run in their own transaction.
 */
public class RealmDao {

    /**
     * The stored object whose "id" field equals id, or null.
     */
    public static <T extends RealmObject> T getObjById(Class<T> aClass, String id) {
        return getObjById(aClass, "id", id);
    }

    /**
     * The first stored object whose field equals value, or null.
     */
    public static <T extends RealmObject> T getObjById(Class<T> aClass, String field, String value) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(aClass).equalTo(field, value).findFirst();
    }

    /**
     * Inserts obj, or replaces the stored row with the same primary key.
     */
    public static void updateObj(RealmObject obj) {
        doUpdate(new DoUpdateInterface() {
            @Override
            public void doUpdate(Realm realm) {
                realm.copyToRealmOrUpdate(obj);
            }
        });
    }

    /**
     * Runs update between beginTransaction and commitTransaction on the default instance. The
     * commit happens only when update returns normally, and the instance is closed either way.
     */
    public static void doUpdate(DoUpdateInterface update) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            update.doUpdate(realm);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Deletes every stored object of the class.
     */
    public static void clearAll(Class<? extends RealmObject> aClass) {
        doUpdate(new DoUpdateInterface() {
            @Override
            public void doUpdate(Realm realm) {
                realm.delete(aClass);
            }
        });
    }

    /**
     * All stored objects of the class, as the query results themselves rather than copies; empty
     * when none are stored.
     */
    public static <T extends RealmObject> List<T> getAllObj(Class<T> aClass) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(aClass).findAll();
    }
}
