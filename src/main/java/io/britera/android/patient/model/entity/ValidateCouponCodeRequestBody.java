/*
 * Wraps a required coupon code and sends it under the JSON key "code" rather than under the
 * field's own name.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.JsonObject;

import util.Preconditions;

import requests.JsonBody;

public class ValidateCouponCodeRequestBody implements JsonBody {
    private final String couponCode;

    public ValidateCouponCodeRequestBody(String couponCode) {
        this.couponCode = Preconditions.checkNotNull(couponCode);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("code", this.couponCode);
        return json;
    }
}
