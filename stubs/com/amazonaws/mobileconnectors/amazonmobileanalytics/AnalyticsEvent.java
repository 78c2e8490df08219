// Stand-in for AWS Mobile Analytics' AnalyticsEvent (aws-android-sdk-mobileanalytics, not served
// here): an event of one type.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsEvent {

    private final String eventType;

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    /**
     * The stand-in's own accessor: the type given to EventClient.createEvent.
     */
    public String getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return eventType;
    }
}
