/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: credentials kept
 * by a core; nothing checks them here.
 */
package org.linphone.core;

public class LinphoneAuthInfo {
    private final String userId;

    LinphoneAuthInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
