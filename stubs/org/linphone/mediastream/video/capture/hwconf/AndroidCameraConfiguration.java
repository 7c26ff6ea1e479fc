/*
 * A small stand-in for Linphone (org.linphone.mediastream.video.capture.hwconf) written for this
 * project: lists the cameras android.hardware.Camera reports, by id.
 */
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

public class AndroidCameraConfiguration {
    public static class AndroidCamera {
        /**
         * Linphone's camera also holds facing and resolutions.
         */
        public final int id;

        AndroidCamera(int id) {
            this.id = id;
        }
    }

    public static AndroidCamera[] retrieveCameras() {
        AndroidCamera[] cameras = new AndroidCamera[Camera.getNumberOfCameras()];
        for (int i = 0; i < cameras.length; i++) {
            cameras[i] = new AndroidCamera(i);
        }
        return cameras;
    }
}
