/*
 * Computes packet-delivery ratios over the interval between two Twilio reports instead of over the
 * whole call. For each track, the previous TwilioCallStatistics counters are subtracted from the
 * current ones, and the differences go through the same ratio formulas as TwilioCallStatistics. A
 * missing previous report or track falls back to the current cumulative counters, while a missing
 * current track leaves that ratio at 0. toJsonString wraps the result, or a no-data text, after a
 * last key.
 */
package com.nortadex.britera.framework.core.calls.video.twilio;

import com.google.gson.Gson;
import com.nortadex.britera.framework.core.calls.video.CallStatistics;
import com.nortadex.britera.framework.core.func.Optional;
import com.twilio.video.BaseTrackStats;
import com.twilio.video.LocalTrackStats;

final class TwilioCallStatisticsDiff implements CallStatistics {

    /**
     * Needed for any output; null or an empty report makes the whole diff report no data.
     */
    private final TwilioCallStatistics currentStats;
    /**
     * May be null, in which case the cumulative ratios of currentStats are used unchanged.
     */
    private final TwilioCallStatistics prevStats;

    TwilioCallStatisticsDiff(TwilioCallStatistics currentStats, TwilioCallStatistics prevStats) {
        this.currentStats = currentStats;
        this.prevStats = prevStats;
    }

    // Counter growth since the previous report; the current counter when there is no previous one.
    private Optional<Integer> packetsSentDiff(LocalTrackStats currentStats, LocalTrackStats prevStats) {
        Optional<Integer> prevPacketsSent = prevStats == null ? Optional.absent() : Optional.of(prevStats.packetsSent);
        Optional<Integer> currPacketsSent = currentStats == null ? Optional.absent() : Optional.of(currentStats.packetsSent);

        // Without a previous counter the full current total is used, e.g. 300 sent now with no
        // earlier track gives 300.
        if (prevPacketsSent.isAbsent()) {
            return currPacketsSent;
        }

        // A track present before but gone now yields absent, which leaves the caller's ratio at 0.
        if (currPacketsSent.isAbsent()) {
            return Optional.absent();
        }

        // Example: 300 sent now and 100 before gives 200 packets in the interval.
        return Optional.of(currPacketsSent.get() - prevPacketsSent.get());
    }

    /**
     * Same fallback rules as packetsSentDiff, applied to the lost counter that local and remote
     * track stats share.
     */
    private Optional<Integer> packetsLostDiff(BaseTrackStats currentStats, BaseTrackStats prevStats) {
        Optional<Integer> prevPacketsLost = prevStats == null ? Optional.absent() : Optional.of(prevStats.packetsLost);
        Optional<Integer> currPacketsLost = currentStats == null ? Optional.absent() : Optional.of(currentStats.packetsLost);

        if (prevPacketsLost.isAbsent()) {
            return currPacketsLost;
        }

        if (currPacketsLost.isAbsent()) {
            return Optional.absent();
        }

        return Optional.of(currPacketsLost.get() - prevPacketsLost.get());
    }

    /**
     * Same fallback rules again, for the received counter of remote tracks.
     */
    private Optional<Integer> packetsReceivedDiff(com.twilio.video.TrackStats currentStats, com.twilio.video.TrackStats prevStats) {
        Optional<Integer> prevPacketsReceived = prevStats == null ? Optional.absent() : Optional.of(prevStats.packetsReceived);
        Optional<Integer> currPacketsReceived = currentStats == null ? Optional.absent() : Optional.of(currentStats.packetsReceived);

        if (prevPacketsReceived.isAbsent()) {
            return currPacketsReceived;
        }

        if (currPacketsReceived.isAbsent()) {
            return Optional.absent();
        }

        return Optional.of(currPacketsReceived.get() - prevPacketsReceived.get());
    }

    private Optional<TwilioStatisticsEntity> createTwilioStatisticsEntity() {
        // Checked before prevStats, so an empty current report gives no data even if the previous
        // one had tracks.
        if (currentStats == null || currentStats.isEmptyStatistic()) {
            return Optional.absent();
        }

        if (prevStats == null) {
            return Optional.of(currentStats.createTwilioStatisticsEntity());
        }

        // Sent and lost differences for a track come from the same getters, so both refer to the
        // first local video entry of each report.
        Optional<Integer> localVideoPacketsSendDiff = packetsSentDiff(currentStats.getLocalVideoStats(), prevStats.getLocalVideoStats());
        Optional<Integer> localVideoPacketsLostDiff = packetsLostDiff(currentStats.getLocalVideoStats(), prevStats.getLocalVideoStats());

        Optional<Integer> remoteVideoPacketsReceivedDiff = packetsReceivedDiff(currentStats.getRemoteVideoStats(), prevStats.getRemoteVideoStats());
        Optional<Integer> remoteVideoPacketsLostDiff = packetsLostDiff(currentStats.getRemoteVideoStats(), prevStats.getRemoteVideoStats());

        Optional<Integer> localAudioPacketsSendDiff = packetsSentDiff(currentStats.getLocalAudioStats(), prevStats.getLocalAudioStats());
        Optional<Integer> localAudioPacketsLostDiff = packetsLostDiff(currentStats.getLocalAudioStats(), prevStats.getLocalAudioStats());

        Optional<Integer> remoteAudioPacketsReceivedDiff = packetsReceivedDiff(currentStats.getRemoteAudioStats(), prevStats.getRemoteAudioStats());
        Optional<Integer> remoteAudioPacketsLostDiff = packetsLostDiff(currentStats.getRemoteAudioStats(), prevStats.getRemoteAudioStats());

        // Each ratio stays 0 unless both of its differences are present.
        double avgLocalVideoStat = 0;
        double avgRemoteVideoStat = 0;
        double avgLocalAudioStat = 0;
        double avgRemoteAudioStat = 0;

        if (localVideoPacketsSendDiff.isPresent() && localVideoPacketsLostDiff.isPresent()) {
            // Example: 50 sent and 5 lost in the interval gives (50 - 5) / 50 = 0.9.
            avgLocalVideoStat = localAvg(localVideoPacketsSendDiff.get(), localVideoPacketsLostDiff.get());
        }

        if (remoteVideoPacketsReceivedDiff.isPresent() && remoteVideoPacketsLostDiff.isPresent()) {
            avgRemoteVideoStat = remoteAvg(remoteVideoPacketsReceivedDiff.get(), remoteVideoPacketsLostDiff.get());
        }

        if (localAudioPacketsSendDiff.isPresent() && localAudioPacketsLostDiff.isPresent()) {
            avgLocalAudioStat = localAvg(localAudioPacketsSendDiff.get(), localAudioPacketsLostDiff.get());
        }

        if (remoteAudioPacketsReceivedDiff.isPresent() && remoteAudioPacketsLostDiff.isPresent()) {
            avgRemoteAudioStat = remoteAvg(remoteAudioPacketsReceivedDiff.get(), remoteAudioPacketsLostDiff.get());
        }

        TwilioStatisticsEntity.TrackStats videoTrackStats = new TwilioStatisticsEntity.TrackStats(new TwilioStatisticsEntity.TrackStats.StatsData(avgLocalVideoStat),
                new TwilioStatisticsEntity.TrackStats.StatsData(avgRemoteVideoStat));
        TwilioStatisticsEntity.TrackStats audioTrackStats = new TwilioStatisticsEntity.TrackStats(new TwilioStatisticsEntity.TrackStats.StatsData(avgLocalAudioStat),
                new TwilioStatisticsEntity.TrackStats.StatsData(avgRemoteAudioStat));

        return Optional.of(new TwilioStatisticsEntity(videoTrackStats, audioTrackStats));
    }

    @Override
    public String toJsonString(Gson gson) {
        Optional<TwilioStatisticsEntity> twilioStatisticsEntity = createTwilioStatisticsEntity();

        // In the no-data case the result is {last:Call Quality(No data).}; otherwise the Gson JSON
        // of the entity follows last:.
        return "{last:"
                + (twilioStatisticsEntity.isPresent() ? gson.toJson(twilioStatisticsEntity.get()) : "Call Quality(No data).")
                + "}";
    }

    /**
     * Same formula as in TwilioCallStatistics, here fed interval differences widened from Integer
     * to double.
     */
    private double localAvg(double packetsSent, double packetsLost) {
        return (packetsSent != 0 ? ((packetsSent - packetsLost) / packetsSent) : 0);
    }

    private double remoteAvg(double packetsReceived, double packetsLost) {
        return (packetsReceived != 0 ? (packetsReceived / (packetsLost + packetsReceived)) : 0);
    }
}
