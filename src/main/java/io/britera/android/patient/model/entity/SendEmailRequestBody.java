/*
 * Serializes an email's subject, text and flow type to JSON under matching keys. Nothing is
 * checked at construction, and Gson's addProperty writes a null value as JSON null.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.JsonObject;

import requests.JsonBody;

public class SendEmailRequestBody implements JsonBody {
    private String messageSubject;
    private String messageText;
    private String flowType;

    public SendEmailRequestBody(String messageSubject, String messageText, String flowType) {
        this.messageSubject = messageSubject;
        this.messageText = messageText;
        this.flowType = flowType;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("messageSubject", messageSubject);
        json.addProperty("messageText", messageText);
        json.addProperty("flowType", flowType);
        return json;
    }

    @Override
    public String toString() {
        // Renders all three values in quotes, including the whole message text; a null value
        // appears as the word null.
        return "SendEmailRequestBody{messageSubject='" + messageSubject + "', messageText='" + messageText
                + "', flowType='" + flowType + "'}";
    }
}
