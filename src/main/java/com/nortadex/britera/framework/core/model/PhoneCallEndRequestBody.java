/*
 * Holds the data reported when a phone call ends and turns it into a Gson JsonObject through
 * toJson, sending the end time as whole seconds.
 */
package com.nortadex.britera.framework.core.model;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import java.util.Date;

public class PhoneCallEndRequestBody implements JsonSerializable {
  private final Token authenticityToken;
  private final String callUUID;
  private final int reason;
  private final String details;
  private final Date endTime;

  public PhoneCallEndRequestBody(Token authenticityToken, String callUUID, int reason,
      String details, Date endTime) {
    this.authenticityToken = authenticityToken;
    this.callUUID = callUUID;
    this.reason = reason;
    this.details = details;
    this.endTime = endTime;
  }

  @Override
  public JsonObject toJson() {
    // Integer division drops the milliseconds, so 1,500,999 ms becomes 1500 s. endTime and
    // authenticityToken must be non-null or toJson throws.
    long endTimeSeconds = endTime.getTime() / 1000;
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("authenticityToken", authenticityToken.toString());
    jsonObject.addProperty("callUUID", callUUID);
    jsonObject.addProperty("reason", reason);
    // A null details string is added as a JSON null.
    jsonObject.addProperty("details", details);
    jsonObject.addProperty("endTime", endTimeSeconds);
    return jsonObject;
  }
}
