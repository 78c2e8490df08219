// Stand-in for AWS Pinpoint's EndpointProfile (aws-android-sdk-pinpoint, not served here): the
// device's endpoint id.
package com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile;

public class EndpointProfile {

    private final String endpointId;

    public EndpointProfile(String endpointId) {
        this.endpointId = endpointId;
    }

    public String getEndpointId() {
        return endpointId;
    }
}
