// A small stand-in for Realm's RealmList, written for this project: a plain list. When its owner is
// stored, the in-memory store keeps a new list of the stored elements.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
