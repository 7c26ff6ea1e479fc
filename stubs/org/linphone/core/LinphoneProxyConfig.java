/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: an account. The
 * identity of a core's default proxy config is the address other cores of this process reach it by.
 */
package org.linphone.core;

public class LinphoneProxyConfig {
    final LinphoneAddress identity;
    final boolean registerEnabled;

    LinphoneProxyConfig(LinphoneAddress identity, boolean registerEnabled) {
        this.identity = identity;
        this.registerEnabled = registerEnabled;
    }

    /** Registrations don't expire here. */
    public void setExpires(int seconds) {
    }
}
