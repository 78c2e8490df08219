/*
 * Serializes a call-end notice into JSON with the call id, a numeric reason code, a details text
 * and the end time in whole epoch seconds.
 */
package io.britera.android.patient.core.model;

import com.google.gson.JsonObject;

import java.util.Date;

import api.JsonBody;

public class PhoneCallEndRequestBody implements JsonBody {

  private final String callUUID;
  private final int reason;
  private final String details;
  private final Date endTime;

  public PhoneCallEndRequestBody(String callUUID, int reason, String details, Date endTime) {
    this.callUUID = callUUID;
    this.reason = reason;
    this.details = details;
    this.endTime = endTime;
  }

  @Override public JsonObject toJson() {
    // Integer division drops the milliseconds, so 2999 ms becomes 2; endTime must be non-null.
    final long endTimeSeconds = endTime.getTime() / 1000;

    final JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("callUUID", callUUID);
    jsonObject.addProperty("reason", reason);
    jsonObject.addProperty("details", details);
    jsonObject.addProperty("endTime", endTimeSeconds);
    return jsonObject;
  }
}
