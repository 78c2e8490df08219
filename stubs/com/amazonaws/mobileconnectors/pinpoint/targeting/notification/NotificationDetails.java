// Stand-in for AWS Pinpoint's NotificationDetails (aws-android-sdk-pinpoint, not served here): a
// received push (sender, data, intent action) for NotificationClient.handleCampaignPush.
package com.amazonaws.mobileconnectors.pinpoint.targeting.notification;

import java.util.Collections;
import java.util.Map;

public class NotificationDetails {

    private final String from;
    private final Map<String, String> mapData;
    private final String intentAction;

    NotificationDetails(String from, Map<String, String> mapData, String intentAction) {
        this.from = from;
        this.mapData = mapData == null ? Collections.<String, String>emptyMap() : mapData;
        this.intentAction = intentAction;
    }

    public static Builder builder() {
        return new Builder();
    }

    Map<String, String> getMapData() {
        return mapData;
    }

    public static class Builder {
        private String from;
        private Map<String, String> mapData;
        private String intentAction;

        public Builder from(String from) {
            this.from = from;
            return this;
        }

        public Builder mapData(Map<String, String> mapData) {
            this.mapData = mapData;
            return this;
        }

        public Builder intentAction(String intentAction) {
            this.intentAction = intentAction;
            return this;
        }

        public NotificationDetails build() {
            return new NotificationDetails(from, mapData, intentAction);
        }
    }
}
