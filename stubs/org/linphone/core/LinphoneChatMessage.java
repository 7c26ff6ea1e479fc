/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: a received text
 * message with its sender's address.
 */
package org.linphone.core;

public class LinphoneChatMessage {
    private final LinphoneAddress from;
    private final String text;

    LinphoneChatMessage(LinphoneAddress from, String text) {
        this.from = from;
        this.text = text;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }
}
