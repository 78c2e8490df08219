/*
 * Carries nurse-call feedback and serializes it to JSON with the token, callId, message, rating
 * and the call's start and end as epoch seconds. CallTimeSpan checks the order of the two times
 * when it is built, so toJson takes that order as given.
 */
package com.nortadex.britera.framework.core.model;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import java.util.Date;

public final class NurswiseFeedbackRequestBody implements JsonSerializable {

    private final Token userAuthToken;
    private final String callId;
    private final String message;
    private final int rating;

    private final CallTimeSpan callTimeSpan;

    public NurswiseFeedbackRequestBody(Token userAuthToken, String callId, String message, int rating,
                                       CallTimeSpan callTimeSpan) {
        this.userAuthToken = userAuthToken;
        this.callId = callId;
        this.message = message;
        this.rating = rating;
        this.callTimeSpan = callTimeSpan;
    }

    @Override
    public JsonObject toJson() {
        JsonObject result = new JsonObject();

        result.addProperty("token", userAuthToken.toString());
        result.addProperty("callId", callId);
        result.addProperty("message", message);
        result.addProperty("rating", rating);
        result.addProperty("startTime", dateToSeconds(callTimeSpan.getCallStartTime()));
        result.addProperty("endTime", dateToSeconds(callTimeSpan.getCallEndTime()));

        return result;
    }

    /**
     * The division truncates, so 1999 ms and 1000 ms both become 1. Two times less than a second
     * apart can therefore serialize to equal seconds, even though CallTimeSpan requires the end to
     * be later.
     */
    private static long dateToSeconds(final Date date) {
        return date.getTime() / 1000;
    }

    public final static class CallTimeSpan {

        private final Date callStartTime;
        private final Date callEndTime;

        public CallTimeSpan(final Date callStartTime, final Date callEndTime) {
            // The end must fall strictly after the start, so equal times fail the check. A null
            // argument throws NullPointerException from the Date calls.
            Preconditions.checkState(callEndTime.after(callStartTime),
                    "endTime [%s] has to be great or equal to startTime [%s]",
                    callEndTime, callStartTime);
            this.callStartTime = callStartTime;
            this.callEndTime = callEndTime;
        }

        public Date getCallStartTime() {
            return callStartTime;
        }

        public Date getCallEndTime() {
            return callEndTime;
        }
    }
}
