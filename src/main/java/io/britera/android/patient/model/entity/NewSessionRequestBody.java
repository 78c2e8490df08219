/*
 * Request body for opening a user session, serialized by hand into JSON with the device push token
 * and the Pinpoint endpoint ID.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

public final class NewSessionRequestBody implements JsonSerializable {

    private final Optional<Token> gcmToken;
    private final Optional<String> pinpointEndpointId;

    public NewSessionRequestBody(Optional<Token> gcmToken, Optional<String> pinpointEndpointId) {
        this.gcmToken = gcmToken;
        this.pinpointEndpointId = pinpointEndpointId;
    }

    @Override
    public JsonObject toJson() {
        // Absent values are sent as empty strings, so both keys appear in every body this method
        // builds.
        final String gcmToken = this.gcmToken.isPresent() ? this.gcmToken.get().toString() : "";
        final String pinpointEndpointId = this.pinpointEndpointId.isPresent() ? this.pinpointEndpointId.get() : "";
        final JsonObject bodyJson = new JsonObject();
        bodyJson.addProperty("deviceToken", gcmToken);
        bodyJson.addProperty("pinpointEndpointId", pinpointEndpointId);
        return bodyJson;
    }

}
