/*
 * Wraps a required email address and serializes it as the single JSON property "email".
 */
package io.britera.android.patient.model.entity;

import com.google.gson.JsonObject;

import util.Preconditions;

import requests.JsonBody;

public class ValidateEmailRequestBody implements JsonBody {
    private final String email;

    public ValidateEmailRequestBody(String email) {
        this.email = Preconditions.checkNotNull(email);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("email", this.email);
        return json;
    }
}
