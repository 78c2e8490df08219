/*
 * Builds the JSON body that submits feedback on a video call: token, call id, a free-text message,
 * an integer rating and a statistics string. Values are stored as given and copied into the JSON
 * in toJson, with no range enforced on the rating.
 */
package com.nortadex.britera.framework.core.calls.video.entity;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

public final class VideoCallFeedbackRequestBody implements JsonSerializable {

    private final Token userAuthToken;
    private final String callId;
    private final String message;
    private final int rating;
    private final String stats;

    public VideoCallFeedbackRequestBody(final Token userAuthToken,
            final String callId,
            final String message,
            final int rating,
            final String stats) {
        this.userAuthToken = userAuthToken;
        this.callId = callId;
        this.message = message;
        this.rating = rating;
        this.stats = stats;
    }

    @Override
    public JsonObject toJson() {
        final JsonObject requestBody = new JsonObject();
        requestBody.addProperty("token", userAuthToken.toString());
        requestBody.addProperty("call_id", callId);
        // addProperty turns a null message or stats into JsonNull, so the key stays in the object
        // with a null value rather than being dropped.
        requestBody.addProperty("message", message);
        requestBody.addProperty("rating", rating);
        requestBody.addProperty("stats", stats);
        return requestBody;
    }
}
