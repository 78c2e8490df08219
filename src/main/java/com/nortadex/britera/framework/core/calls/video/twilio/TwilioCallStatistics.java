/*
 * Turns one Twilio StatsReport into packet-delivery ratios for each track kind and direction, then
 * into JSON through Gson. Four getters pick the first local and remote video and audio track
 * entries from the report, or null when the report or that list is empty.
 * createTwilioStatisticsEntity maps each picked entry to a ratio, using 0 for a missing one. When
 * all four entries are missing, isEmptyStatistic makes toJsonString return fixed text instead. The
 * diff class reuses these package-private getters and the entity builder.
 */
package com.nortadex.britera.framework.core.calls.video.twilio;

import com.google.gson.Gson;
import com.nortadex.britera.framework.core.calls.video.CallStatistics;
import com.twilio.video.AudioTrackStats;
import com.twilio.video.LocalAudioTrackStats;
import com.twilio.video.LocalVideoTrackStats;
import com.twilio.video.StatsReport;
import com.twilio.video.VideoTrackStats;

public final class TwilioCallStatistics implements CallStatistics {

    /**
     * May be null; every getter checks it, so a null report reads as having no tracks.
     */
    private StatsReport statsReport;

    TwilioCallStatistics(StatsReport statsReport) {
        this.statsReport = statsReport;
    }

    @Override
    public String toJsonString(Gson gson) {
        if (isEmptyStatistic()) {
            // Returned as plain text rather than JSON when all four getters give null.
            return "Call Quality(No data).";
        }

        return gson.toJson(createTwilioStatisticsEntity());
    }

    LocalVideoTrackStats getLocalVideoStats() {
        if (statsReport != null && !statsReport.getLocalVideoTrackStats().isEmpty()) {
            // Only the first track in the list counts; any further local video tracks are ignored.
            return statsReport.getLocalVideoTrackStats().get(0);
        }
        return null;
    }

    VideoTrackStats getRemoteVideoStats() {
        if (statsReport != null && !statsReport.getVideoTrackStats().isEmpty()) {
            return statsReport.getVideoTrackStats().get(0);
        }
        return null;
    }

    LocalAudioTrackStats getLocalAudioStats() {
        if (statsReport != null && !statsReport.getLocalAudioTrackStats().isEmpty()) {
            return statsReport.getLocalAudioTrackStats().get(0);
        }
        return null;
    }

    AudioTrackStats getRemoteAudioStats() {
        if (statsReport != null && !statsReport.getAudioTrackStats().isEmpty()) {
            return statsReport.getAudioTrackStats().get(0);
        }
        return null;
    }

    TwilioStatisticsEntity createTwilioStatisticsEntity() {
        LocalVideoTrackStats localVideoTrackStats = getLocalVideoStats();
        VideoTrackStats remoteVideoTrackStats = getRemoteVideoStats();
        LocalAudioTrackStats localAudioTrackStats = getLocalAudioStats();
        AudioTrackStats remoteAudioTrackStats = getRemoteAudioStats();

        // Local tracks use sent counts and remote tracks use received counts; a track missing from
        // the report yields 0, the same as a track with no packets.
        double avgLocalVideoStat = localVideoTrackStats != null ? localAvg(localVideoTrackStats.packetsSent, localVideoTrackStats.packetsLost) : 0;
        double avgRemoteVideoStat = remoteVideoTrackStats != null ? remoteAvg(remoteVideoTrackStats.packetsReceived, remoteVideoTrackStats.packetsLost) : 0;
        double avgLocalAudioStat = localAudioTrackStats != null ? localAvg(localAudioTrackStats.packetsSent, localAudioTrackStats.packetsLost) : 0;
        double avgRemoteAudioStat = remoteAudioTrackStats != null ? remoteAvg(remoteAudioTrackStats.packetsReceived, remoteAudioTrackStats.packetsLost) : 0;

        TwilioStatisticsEntity.TrackStats videoTrackStats = new TwilioStatisticsEntity.TrackStats(new TwilioStatisticsEntity.TrackStats.StatsData(avgLocalVideoStat),
                new TwilioStatisticsEntity.TrackStats.StatsData(avgRemoteVideoStat));
        TwilioStatisticsEntity.TrackStats audioTrackStats = new TwilioStatisticsEntity.TrackStats(new TwilioStatisticsEntity.TrackStats.StatsData(avgLocalAudioStat),
                new TwilioStatisticsEntity.TrackStats.StatsData(avgRemoteAudioStat));

        return new TwilioStatisticsEntity(videoTrackStats, audioTrackStats);
    }

    boolean isEmptyStatistic() {
        return getLocalVideoStats() == null && getRemoteVideoStats() == null && getLocalAudioStats() == null && getRemoteAudioStats() == null;
    }

    // Share of sent packets that were not lost.
    private double localAvg(double packetsSent, double packetsLost) {
        // Example: 200 sent and 10 lost gives 190 / 200 = 0.95; zero sent gives 0 instead of
        // dividing by zero.
        return (packetsSent != 0 ? ((packetsSent - packetsLost) / packetsSent) : 0);
    }

    // Share of received packets among received and lost ones.
    private double remoteAvg(double packetsReceived, double packetsLost) {
        // Example: 90 received and 10 lost gives 90 / 100 = 0.9; zero received gives 0 even if
        // packets were lost.
        return (packetsReceived != 0 ? (packetsReceived / (packetsLost + packetsReceived)) : 0);
    }
}
