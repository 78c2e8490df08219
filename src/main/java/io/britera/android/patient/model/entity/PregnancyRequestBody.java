/*
 * Builds the JSON body that sends pregnancy dates and a status. All three strings are required at
 * construction, and status is always written.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.JsonObject;

import util.Preconditions;

import requests.JsonBody;

public class PregnancyRequestBody implements JsonBody {
    private final String dueDate;
    private final String deliveryDate;
    private final String pregnancyStatus;

    public PregnancyRequestBody(String dueDate, String deliveryDate, String pregnancyStatus) {
        this.dueDate = Preconditions.checkNotNull(dueDate);
        this.deliveryDate = Preconditions.checkNotNull(deliveryDate);
        this.pregnancyStatus = Preconditions.checkNotNull(pregnancyStatus);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // An empty string stands for no date and its key is omitted. For example, an empty due
        // date yields only deliveryDate and status.
        if (!dueDate.isEmpty()) {
            json.addProperty("dueDate", dueDate);
        }
        if (!deliveryDate.isEmpty()) {
            json.addProperty("deliveryDate", deliveryDate);
        }
        json.addProperty("status", this.pregnancyStatus);
        return json;
    }
}
