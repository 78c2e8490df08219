// Stand-in for AWS Pinpoint's SessionClient (aws-android-sdk-pinpoint, not served here): starts
// and stops a session, recording "_session.start" / "_session.stop" with the AnalyticsClient.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.UUID;

public class SessionClient {

    static final String SESSION_START_EVENT_TYPE = "_session.start";
    static final String SESSION_STOP_EVENT_TYPE = "_session.stop";

    private final AnalyticsClient analyticsClient;
    private String sessionId;

    public SessionClient(AnalyticsClient analyticsClient) {
        this.analyticsClient = analyticsClient;
    }

    /**
     * A session still open is stopped first.
     */
    public synchronized void startSession() {
        if (sessionId != null) {
            stopSession();
        }
        sessionId = UUID.randomUUID().toString();
        analyticsClient.recordEvent(SESSION_START_EVENT_TYPE);
    }

    /**
     * Does nothing when no session is open.
     */
    public synchronized void stopSession() {
        if (sessionId == null) {
            return;
        }
        analyticsClient.recordEvent(SESSION_STOP_EVENT_TYPE);
        sessionId = null;
    }

    /**
     * The stand-in's own accessor: the id of the open session, or null when none is open.
     */
    public synchronized String getSessionId() {
        return sessionId;
    }
}
