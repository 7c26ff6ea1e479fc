// A small stand-in for Realm's RealmObjectProxy, written for this project. The in-memory store
// makes no proxy classes, so nothing implements it; util.RealmDao only tests for it.
package io.realm.internal;

public interface RealmObjectProxy {
}
