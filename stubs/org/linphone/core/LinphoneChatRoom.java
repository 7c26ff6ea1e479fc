/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: a chat with one
 * address. A sent message goes to the core of this process known by that address (see
 * LinphoneCore) and is dropped when there is none; it keeps counts, not the messages.
 */
package org.linphone.core;

public class LinphoneChatRoom {
    private final LinphoneCore core;
    private final LinphoneAddress peer;
    private int historySize;
    private int unreadMessagesCount;

    LinphoneChatRoom(LinphoneCore core, LinphoneAddress peer) {
        this.core = core;
        this.peer = peer;
    }

    public void sendMessage(String text) {
        historySize++;
        LinphoneAddress from = core.identity();
        LinphoneCore to = LinphoneCore.find(peer);
        if (to != null) {
            to.post(() -> to.messageFrom(from, text));
        }
    }

    void received() {
        historySize++;
        unreadMessagesCount++;
    }

    /** The "is composing" notice is not sent: no listener here takes it. */
    public void compose() {
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public int getHistorySize() {
        return historySize;
    }
}
