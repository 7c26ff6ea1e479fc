// A small stand-in for Realm's Sort, written for this project: the order of findAllSorted / sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
