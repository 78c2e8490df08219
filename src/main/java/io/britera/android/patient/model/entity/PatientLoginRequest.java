/*
 * Holds login credentials and a device token, and writes them into a JSON object under the keys
 * email, password and device_token. The fields are public and final, so they are set once in the
 * constructor and read directly.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

@SuppressWarnings("ALL")
public final class PatientLoginRequest implements JsonSerializable {

    public final String email;
    public final String password;
    public final Token gcmDeviceToken;

    public PatientLoginRequest(String email,
                               String password,
                               Token gcmDeviceToken) {
        this.email = email;
        this.password = password;
        this.gcmDeviceToken = gcmDeviceToken;
    }

    @Override
    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("email", email);
        object.addProperty("password", password);
        // The token is written in its toString() form, so gcmDeviceToken must be non-null or this
        // call throws a NullPointerException.
        object.addProperty("device_token", gcmDeviceToken.toString());
        return object;
    }
}
