/*
 * Carries feedback for a custom phone-line call and turns it into a JSON object with
 * authenticityToken, callUUID, rating, message and endTime fields.
 */
package com.nortadex.britera.framework.core.model;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import java.util.Date;

public class CustomPhoneLineFeedbackRequestBody implements JsonSerializable {

    private final Token authenticityToken;
    private final String callUUID;
    private final int rating;
    private final String message;
    private final Date endTime;

    public CustomPhoneLineFeedbackRequestBody(Token authenticityToken, String callUUID, int rating, String message, Date endTime) {
        this.authenticityToken = authenticityToken;
        this.callUUID = callUUID;
        this.rating = rating;
        this.message = message;
        this.endTime = endTime;
    }

    @Override
    public JsonObject toJson() {
        // Integer division truncates milliseconds to whole epoch seconds, so 12999 ms becomes 12;
        // a null endTime or authenticityToken throws NullPointerException here.
        final long endTimeSeconds = endTime.getTime() / 1000;
        final JsonObject json = new JsonObject();
        json.addProperty("authenticityToken", authenticityToken.toString());
        json.addProperty("callUUID", callUUID);
        json.addProperty("rating", rating);
        json.addProperty("message", message);
        json.addProperty("endTime", endTimeSeconds);
        return json;
    }
}
