// A small stand-in for Realm's RealmResults, written for this project: a snapshot list of the stored
// objects a query matched, in store order unless sorted.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * add and remove work here; Realm's throw.
 */
public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * Returns new results in the given order; these stay as they are, as in Realm.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>(this);
        Realm.sortRows(sorted, fieldName, sortOrder);
        return sorted;
    }
}
