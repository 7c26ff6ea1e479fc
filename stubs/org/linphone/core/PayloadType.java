/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: a codec as listed
 * by LinphoneCore.getVideoCodecs(); no media is encoded here.
 */
package org.linphone.core;

public class PayloadType {
    private final String mime;

    PayloadType(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }
}
