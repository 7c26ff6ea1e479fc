// A small stand-in for Realm's RealmModel, written for this project: the marker of storable classes.
package io.realm;

public interface RealmModel {
}
