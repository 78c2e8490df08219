/*
 * Reads the call id and service data as Maybe values. The room and token getters flatMap through
 * the optional service data, so they come back empty both when service_data is missing and when
 * the single field is missing. isConnectable combines the same checks.
 */
package io.britera.android.patient.core.calls.video.entity;

import util.Maybe;

import json.JsonName;

/**
 * JSON entity holding the call id and the Twilio service data of a video call.
 */
public final class StartVideoConferenceResponseMetadata {

    @JsonName("call_id")
    private String callId;

    @JsonName("service_data")
    private ServiceData serviceData;

    public Maybe<String> getRoomId() {
        return getServiceData().flatMap(StartVideoConferenceResponseMetadata::extractRoomId);
    }

    public Maybe<String> getTokenId() {
        return getServiceData().flatMap(StartVideoConferenceResponseMetadata::extractTokenId);
    }

    /**
     * Needs all three values: for example, a call id with service data holding a room_id but no
     * token gives false, because ServiceData.isValid requires both the token and the room.
     */
    public boolean isConnectable() {
        return getCallId().isPresent()
            && getServiceData().isPresent()
            && getServiceData().get().isValid();
    }

    private static Maybe<String> extractRoomId(ServiceData serviceData) {
        return serviceData.getTwilioRoomId();
    }

    private static Maybe<String> extractTokenId(ServiceData serviceData) {
        return serviceData.getTwilioTokenId();
    }

    public Maybe<String> getCallId() {
        return Maybe.ofNullable(callId);
    }

    public Maybe<ServiceData> getServiceData() {
        return Maybe.ofNullable(serviceData);
    }

    /**
     * Each getter wraps a nullable field, so an absent JSON key becomes an empty Maybe rather than
     * null.
     */
    private class ServiceData {

        @JsonName("room_id")
        private String roomId;

        @JsonName("token")
        private String twilioTokenId;

        public ServiceData() {
        }

        Maybe<String> getTwilioRoomId() {
            return Maybe.ofNullable(roomId);
        }

        Maybe<String> getTwilioTokenId() {
            return Maybe.ofNullable(twilioTokenId);
        }

        boolean isValid() {
            return getTwilioTokenId().isPresent() && getTwilioRoomId().isPresent();
        }
    }
}
