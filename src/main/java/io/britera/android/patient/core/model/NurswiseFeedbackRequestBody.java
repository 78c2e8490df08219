/*
 * Builds the JSON body for nurse call feedback: call id, message, rating, and start and end times
 * in whole seconds taken from a CallTimeSpan. CallTimeSpan checks at construction that the end is
 * after the start, so every body built from one carries an ordered pair.
 */
package io.britera.android.patient.core.model;

import com.google.gson.JsonObject;

import java.util.Date;

import api.JsonBody;
import common.Preconditions;

public final class NurswiseFeedbackRequestBody implements JsonBody {

    private final String     callId;
    private final String     message;
    private final int        rating;
    /**
     * Must be non-null, because toJson reads both dates from it.
     */
    private final CallTimeSpan callTimeSpan;

    public NurswiseFeedbackRequestBody(String callId, String message, int rating, CallTimeSpan callTimeSpan) {
        this.callId = callId;
        this.message = message;
        this.rating = rating;
        this.callTimeSpan = callTimeSpan;
    }

    @Override public JsonObject toJson() {
        final JsonObject json = new JsonObject();
        json.addProperty("callId", callId);
        json.addProperty("message", message);
        json.addProperty("rating", rating);
        json.addProperty("startTime", dateToSeconds(callTimeSpan.getCallStartTime()));
        json.addProperty("endTime", dateToSeconds(callTimeSpan.getCallEndTime()));
        return json;
    }

    /**
     * Integer division truncates to whole seconds, so 90500 ms gives 90; a null date throws.
     */
    private static long dateToSeconds(Date date) {
        return date.getTime() / 1000;
    }

    public static final class CallTimeSpan {
        private final Date callStartTime;
        private final Date callEndTime;

        public CallTimeSpan(Date callStartTime, Date callEndTime) {
            // Date.after is strict, so equal start and end times are rejected. A null end time
            // throws before the check runs.
            Preconditions.checkArgument(
                callEndTime.after(callStartTime),
                "endTime [%s] has to be great or equal to startTime [%s]",
                callEndTime, callStartTime
            );
            this.callStartTime = callStartTime;
            this.callEndTime = callEndTime;
        }

        public Date getCallEndTime() {
            return callEndTime;
        }

        public Date getCallStartTime() {
            return callStartTime;
        }
    }
}
