/*
 * Stand-in for com.twilio.video.StatsReport of the Twilio Video Android SDK 1.x (see Video.java):
 * no media flows, so every list of track statistics is empty.
 */
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class StatsReport {

    private final List<LocalAudioTrackStats> localAudioTrackStats = new ArrayList<>();
    private final List<LocalVideoTrackStats> localVideoTrackStats = new ArrayList<>();
    private final List<AudioTrackStats> audioTrackStats = new ArrayList<>();
    private final List<VideoTrackStats> videoTrackStats = new ArrayList<>();

    StatsReport() {
    }

    public List<LocalAudioTrackStats> getLocalAudioTrackStats() {
        return localAudioTrackStats;
    }

    public List<LocalVideoTrackStats> getLocalVideoTrackStats() {
        return localVideoTrackStats;
    }

    public List<AudioTrackStats> getAudioTrackStats() {
        return audioTrackStats;
    }

    public List<VideoTrackStats> getVideoTrackStats() {
        return videoTrackStats;
    }
}
