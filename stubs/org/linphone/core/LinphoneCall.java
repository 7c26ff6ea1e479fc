/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: one side of a call
 * between two cores of this process (see LinphoneCore). It keeps the media each side asked for and
 * what was agreed (video or not); no media flows.
 */
package org.linphone.core;

public class LinphoneCall {
    public enum State {
        IncomingReceived,
        OutgoingInit,
        Connected,
        StreamsRunning,
        CallUpdatedByRemote,
        CallEnd,
        CallReleased,
        Error
    }

    final LinphoneCore core;
    private final LinphoneAddress remoteAddress;
    /** The other side's call, once the invite has reached its core. */
    LinphoneCall peer;
    /** The other side's contact, once the invite has reached it. */
    String remoteContact;
    State state;
    /** What this side asked for, what the other side asked for, and what was agreed. */
    LinphoneCallParams localParams;
    LinphoneCallParams remoteParams;
    LinphoneCallParams currentParams;
    /** Set when updateCall answers a remote update from inside the callState callback. */
    LinphoneCallParams updateAnswer;
    private boolean cameraEnabled;

    LinphoneCall(LinphoneCore core, LinphoneAddress remoteAddress, LinphoneCallParams localParams) {
        this.core = core;
        this.remoteAddress = remoteAddress;
        this.localParams = localParams;
        this.currentParams = localParams.copy();
    }

    boolean isEnded() {
        return state == State.CallEnd || state == State.Error || state == State.CallReleased;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public void enableCamera(boolean enabled) {
        cameraEnabled = enabled;
    }

    public boolean cameraEnabled() {
        return cameraEnabled;
    }

    /** Null until the other side has made an offer or answered. */
    public LinphoneCallParams getRemoteParams() {
        return remoteParams == null ? null : remoteParams.copy();
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return currentParams.copy();
    }
}
