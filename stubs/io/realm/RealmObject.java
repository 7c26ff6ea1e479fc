// A small stand-in for Realm's RealmObject, written for this project. Objects returned by queries are
// the stored objects themselves (like Realm's managed objects); deleteFromRealm removes one from the
// in-memory store kept by io.realm.Realm.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        // Needs no write transaction here; Realm throws outside one.
        Realm.deleteRow(this);
    }
}
