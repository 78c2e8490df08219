/*
 * Serializes a custom phone call request by hand into JSON with the auth token, role ID and call
 * start time.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import java.util.Date;

public class CustomPhoneCallRequestBody implements JsonSerializable {

    private final Token userAuthToken;
    private final Date callStartTime;
    private final int roleId;

    public CustomPhoneCallRequestBody(Token userAuthToken, int roleId, Date callStartTime) {
        this.userAuthToken = userAuthToken;
        this.callStartTime = callStartTime;
        this.roleId = roleId;
    }

    @Override
    public JsonObject toJson() {
        // Integer division truncates milliseconds to whole Unix seconds, for example 5999 ms
        // becomes 5; callStartTime must be non-null.
        long epoch = callStartTime.getTime() / 1000;

        JsonObject object = new JsonObject();
        // The token is sent in its toString form.
        object.addProperty("authenticityToken", userAuthToken.toString());
        object.addProperty("roleId", roleId);
        object.addProperty("startTime", epoch);

        return object;
    }
}
