/*
 * Gson target for the reply to starting a video call: a call id plus a service_data object holding
 * the Twilio access token and room id. Every accessor wraps a possibly missing field in Optional.
 * The two Twilio getters flatMap through service_data, so an absent object and an absent field
 * both give an empty result. isValid is true only when the call id, token and room id are all
 * present.
 */
package com.nortadex.britera.framework.core.calls.video.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;

public final class StartVideoConferenceResponseMetadata {

    @SerializedName("call_id")
    private String callId;

    @SerializedName("service_data")
    private ServiceData serviceData;

    public Optional<String> getCallId() {
        return Optional.fromNullable(callId);
    }

    public Optional<ServiceData> getServiceData() {
        return Optional.fromNullable(serviceData);
    }

    /**
     * flatMap, unlike map, yields Optional<String> rather than a nested Optional; an empty
     * service_data skips the function entirely.
     */
    public Optional<String> getTwilioTokenId() {
        return getServiceData().flatMap(new Function1<ServiceData, Optional<String>>() {
            @Override
            public Optional<String> call(ServiceData serviceData) {
                return serviceData.getTwilioTokenId();
            }
        });
    }

    public Optional<String> getTwilioRoomId() {
        return getServiceData().flatMap(new Function1<ServiceData, Optional<String>>() {
            @Override
            public Optional<String> call(ServiceData serviceData) {
                return serviceData.getTwilioRoomId();
            }
        });
    }

    public boolean isValid() {
        // get() is reached only after isPresent has returned true for the same field, so it cannot
        // fail on a missing service_data.
        return getCallId().isPresent()
                && getServiceData().isPresent() && getServiceData().get().isValid();
    }

    /**
     * Inner class filled from the service_data JSON object; both its token and room_id must be
     * non-null for isValid to pass.
     */
    private class ServiceData {

        @SerializedName("token")
        private String twilioTokenId;

        @SerializedName("room_id")
        private String roomId;

        Optional<String> getTwilioTokenId() {
            return Optional.fromNullable(twilioTokenId);
        }

        Optional<String> getTwilioRoomId() {
            return Optional.fromNullable(roomId);
        }

        boolean isValid() {
            return getTwilioTokenId().isPresent() && getTwilioRoomId().isPresent();
        }
    }
}
