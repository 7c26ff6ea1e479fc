/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: the media a call
 * side asks for (video or not).
 */
package org.linphone.core;

public class LinphoneCallParams {
    private boolean videoEnabled;

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    /** No media is sent here, so bandwidth modes change nothing. */
    public void enableLowBandwidth(boolean enable) {
    }

    public void setVideoEnabled(boolean enable) {
        videoEnabled = enable;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    LinphoneCallParams copy() {
        return new LinphoneCallParams(videoEnabled);
    }
}
