/*
 * Stand-in for com.twilio.video.LocalAudioTrack of the Twilio Video Android SDK 1.x (see
 * Video.java): the microphone track, which only keeps its enabled (unmuted) state.
 */
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack extends AudioTrack {

    private boolean enabled;
    private boolean released;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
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
