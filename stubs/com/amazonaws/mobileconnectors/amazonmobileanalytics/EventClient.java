// Stand-in for AWS Mobile Analytics' EventClient (aws-android-sdk-mobileanalytics, not served
// here): keeps recorded events in memory; submitEvents moves them to the submitted list instead of
// sending them.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.List;

public class EventClient {

    private final List<AnalyticsEvent> recordedEvents = new ArrayList<>();
    private final List<AnalyticsEvent> submittedEvents = new ArrayList<>();

    EventClient() {
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        recordedEvents.add(event);
    }

    public synchronized void submitEvents() {
        submittedEvents.addAll(recordedEvents);
        recordedEvents.clear();
    }

    /**
     * The stand-in's own accessor: events recorded and not yet submitted, oldest first.
     */
    public synchronized List<AnalyticsEvent> getRecordedEvents() {
        return new ArrayList<>(recordedEvents);
    }

    /**
     * The stand-in's own accessor: events submitted so far, oldest first.
     */
    public synchronized List<AnalyticsEvent> getSubmittedEvents() {
        return new ArrayList<>(submittedEvents);
    }
}
