/*
 * Gson shape for call statistics: an average value for the local and remote side of the video and
 * audio tracks, nested as "video" or "audio", then "local" or "remote", then "avg". Values are set
 * only through the constructors.
 */
package io.britera.android.patient.core.calls.video.twilio;

import com.google.gson.annotations.SerializedName;

final class TwilioStatisticsEntity {
    @SerializedName("video")
    private TrackStats videoStats;
    @SerializedName("audio")
    private TrackStats audioStats;

    TwilioStatisticsEntity(final TrackStats videoStats, final TrackStats audioStats) {
        this.videoStats = videoStats;
        this.audioStats = audioStats;
    }

    static class TrackStats {

        @SerializedName("local")
        private StatsData localStats;
        @SerializedName("remote")
        private StatsData remoteStats;

        public TrackStats(StatsData localStats, StatsData remoteStats) {
            this.localStats = localStats;
            this.remoteStats = remoteStats;
        }

        /**
         * Holds one side's average, written under the key "avg".
         */
        static class StatsData {

            @SerializedName("avg")
            private double average;

            public StatsData(double average) {
                this.average = average;
            }
        }
    }
}
