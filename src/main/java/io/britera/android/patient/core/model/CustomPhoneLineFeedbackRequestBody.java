/*
 * Serializes feedback for a custom phone line call into a JSON object with the call id, rating,
 * message and end time.
 */
package io.britera.android.patient.core.model;

import com.google.gson.JsonObject;

import java.util.Date;

import api.JsonBody;

public class CustomPhoneLineFeedbackRequestBody implements JsonBody {

  private final String callUUID;
  private final int rating;
  private final String message;
  private final Date endTime;

  public CustomPhoneLineFeedbackRequestBody(String callUUID, int rating, String message, Date endTime) {
    this.callUUID = callUUID;
    this.rating = rating;
    this.message = message;
    this.endTime = endTime;
  }

  @Override public JsonObject toJson() {
    // Integer division turns milliseconds into whole seconds, so 1500 ms becomes 1; endTime must
    // be non-null here.
    final long endTimeSeconds = endTime.getTime() / 1000;

    final JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("callUUID", callUUID);
    jsonObject.addProperty("rating", rating);
    jsonObject.addProperty("message", message);
    jsonObject.addProperty("endTime", endTimeSeconds);
    return jsonObject;
  }
}
