/*
 * Holds the ratios that Gson serializes into video and audio objects, each with local and remote
 * objects carrying an avg number.
 */
package com.nortadex.britera.framework.core.calls.video.twilio;

import com.google.gson.annotations.SerializedName;

final class TwilioStatisticsEntity {

    /**
     * Pairs the local and remote ratios of one track kind under the keys local and remote.
     */
    static class TrackStats {

        static class StatsData {

            /**
             * Serialized as avg; holds a ratio such as 0.95 from the delivery formulas.
             */
            @SerializedName("avg")
            private double average;

            public StatsData(double average) {
                this.average = average;
            }
        }

        @SerializedName("local")
        private StatsData localStats;

        @SerializedName("remote")
        private StatsData remoteStats;

        public TrackStats(StatsData localStats, StatsData remoteStats) {
            this.localStats = localStats;
            this.remoteStats = remoteStats;
        }
    }

    @SerializedName("video")
    private TrackStats videoTrackStats;

    @SerializedName("audio")
    private TrackStats audioTrackStats;

    TwilioStatisticsEntity(TrackStats videoTrackStats, TrackStats audioTrackStats) {
        this.videoTrackStats = videoTrackStats;
        this.audioTrackStats = audioTrackStats;
    }
}
