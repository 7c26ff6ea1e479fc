/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: the call end
 * reasons the app names.
 */
package org.linphone.core;

public enum Reason {
    Busy
}
