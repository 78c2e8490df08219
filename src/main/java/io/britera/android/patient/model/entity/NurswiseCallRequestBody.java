/*
 * Builds the JSON body for a Nurswise call request from a user token and a call start time. The
 * start time is sent as whole seconds since the epoch.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import java.util.Date;

public class NurswiseCallRequestBody implements JsonSerializable {

    private final Token userAuthToken;
    private final Date callStartTime;

    public NurswiseCallRequestBody(Token userAuthToken, Date callStartTime) {
        this.userAuthToken = userAuthToken;
        this.callStartTime = callStartTime;
    }

    @Override
    public JsonObject toJson() {
        // Date.getTime() gives epoch milliseconds, and integer division drops the remainder, so
        // 1500000000999 ms becomes 1500000000.
        long startTimeInSeconds = callStartTime.getTime() / 1000;
        JsonObject object = new JsonObject();
        object.addProperty("token", userAuthToken.toString());
        object.addProperty("startTime", startTimeInSeconds);
        return object;
    }
}
