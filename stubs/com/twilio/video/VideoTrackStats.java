/*
 * Stand-in for com.twilio.video.VideoTrackStats of the Twilio Video Android SDK 1.x (see Video.java and
 * StatsReport.java: no statistics are produced, the type is read by the framework's statistics).
 */
package com.twilio.video;

public abstract class VideoTrackStats extends TrackStats {
}
