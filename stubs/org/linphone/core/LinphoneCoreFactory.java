/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: makes cores,
 * addresses and credentials. No native library is loaded.
 */
package org.linphone.core;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return instance;
    }

    /** The context is not used. */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Object context) throws LinphoneCoreException {
        return new LinphoneCore(listener);
    }

    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        return LinphoneAddress.parse(address);
    }

    /**
     * Only userid is kept, unlike Linphone, which keeps all fields.
     */
    public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new LinphoneAuthInfo(userid);
    }
}
