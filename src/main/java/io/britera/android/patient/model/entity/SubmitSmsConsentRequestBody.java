/*
 * Sends the user's SMS consent choice as a JSON object with one boolean, for example
 * {"consented":true}.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.JsonObject;

import requests.JsonBody;

public final class SubmitSmsConsentRequestBody implements JsonBody {
    public final boolean consented;

    public SubmitSmsConsentRequestBody(boolean consented) {
        this.consented = consented;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("consented", this.consented);
        return json;
    }
}
