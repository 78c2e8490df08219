/*
 * Stand-in for com.twilio.video.Participant of the Twilio Video Android SDK 1.x: a remote
 * participant made by the test hook in Video.java. It publishes one audio and one video track
 * (without media) once a listener is set, and removes them when it leaves.
 */
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

public class Participant {

    public interface Listener {
        void onAudioTrackAdded(Participant participant, AudioTrack audioTrack);

        void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack);

        void onVideoTrackAdded(Participant participant, VideoTrack videoTrack);

        void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack);

        void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack);

        void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack);

        void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack);

        void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack);
    }

    private final String identity;
    private final AudioTrack audioTrack = new AudioTrack();
    private final VideoTrack videoTrack = new VideoTrack();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean tracksPublished;
    private boolean left;

    Participant(String identity) {
        this.identity = identity;
    }

    String getIdentity() {
        return identity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (left || tracksPublished || Participant.this.listener == null) {
                    return;
                }
                tracksPublished = true;
                Participant.this.listener.onAudioTrackAdded(Participant.this, audioTrack);
                Participant.this.listener.onVideoTrackAdded(Participant.this, videoTrack);
            }
        });
    }

    /** Called on the main looper when the participant leaves its room. */
    void unpublishTracks() {
        left = true;
        if (tracksPublished && listener != null) {
            listener.onVideoTrackRemoved(this, videoTrack);
            listener.onAudioTrackRemoved(this, audioTrack);
        }
        tracksPublished = false;
    }
}
