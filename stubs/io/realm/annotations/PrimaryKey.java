// A small stand-in for Realm's @PrimaryKey, written for this project (Realm's Android native code
// can't load here). The in-memory store in io.realm.Realm reads it at run time: a row stored with the
// same key value replaces the old one.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
