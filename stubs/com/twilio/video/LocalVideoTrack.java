/*
 * Stand-in for com.twilio.video.LocalVideoTrack of the Twilio Video Android SDK 1.x (see
 * Video.java): the camera track, which only keeps its enabled state.
 */
package com.twilio.video;

import android.content.Context;

public class LocalVideoTrack extends VideoTrack {

    private boolean enabled;
    private boolean released;

    private LocalVideoTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, CameraCapturer capturer) {
        return new LocalVideoTrack(enabled);
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void release() {
        released = true;
    }
}
