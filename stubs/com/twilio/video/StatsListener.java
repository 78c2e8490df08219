/*
 * Stand-in for com.twilio.video.StatsListener of the Twilio Video Android SDK 1.x (see Video.java).
 */
package com.twilio.video;

import java.util.List;

public interface StatsListener {
    void onStats(List<StatsReport> statsReports);
}
