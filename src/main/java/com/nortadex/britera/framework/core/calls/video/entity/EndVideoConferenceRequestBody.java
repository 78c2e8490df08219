/*
 * Builds the JSON body sent to end a video call, holding the user's token, the call id and the end
 * reason. The constructor only stores its arguments, so a null token or reason fails only when
 * toJson dereferences it.
 */
package com.nortadex.britera.framework.core.calls.video.entity;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.calls.video.CallEndReason;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

public final class EndVideoConferenceRequestBody implements JsonSerializable {

    private final Token userAuthToken;
    private final String callId;
    private final CallEndReason endReason;

    public EndVideoConferenceRequestBody(Token userAuthToken,
                                         String callId,
                                         CallEndReason endReason) {
        this.userAuthToken = userAuthToken;
        this.callId = callId;
        this.endReason = endReason;
    }

    @Override
    public JsonObject toJson() {
        JsonObject requestBody = new JsonObject();

        requestBody.addProperty("token", userAuthToken.toString());
        requestBody.addProperty("call_id", callId);
        // The reason is sent as its numeric code from getCode, not as the enum constant's name.
        requestBody.addProperty("reason", endReason.getCode());

        return requestBody;
    }
}
