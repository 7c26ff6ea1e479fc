/*
 * Callback contract: one method receives the Realm whose write transaction is already open.
 */
package cn.com.telnoto.Dao;

import io.realm.Realm;

/**
 * 在一个写事务中执行的修改，见RealmDao.doUpdate
 */
public interface DoUpdateInterface {
    void doUpdate(Realm realm);
}
