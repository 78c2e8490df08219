// Stand-in for AWS Pinpoint's AnalyticsClient (aws-android-sdk-pinpoint, not served here): keeps
// recorded events in memory; submitEvents moves them to the submitted list instead of sending them.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsClient {

    private final List<String> recordedEventTypes = new ArrayList<>();
    private final List<String> submittedEventTypes = new ArrayList<>();

    public AnalyticsClient() {
    }

    synchronized void recordEvent(String eventType) {
        recordedEventTypes.add(eventType);
    }

    public synchronized void submitEvents() {
        submittedEventTypes.addAll(recordedEventTypes);
        recordedEventTypes.clear();
    }

    /**
     * The stand-in's own accessor: types of the events recorded and not yet submitted, oldest
     * first.
     */
    public synchronized List<String> getRecordedEventTypes() {
        return new ArrayList<>(recordedEventTypes);
    }

    /**
     * The stand-in's own accessor: types of the events submitted so far, oldest first.
     */
    public synchronized List<String> getSubmittedEventTypes() {
        return new ArrayList<>(submittedEventTypes);
    }
}
