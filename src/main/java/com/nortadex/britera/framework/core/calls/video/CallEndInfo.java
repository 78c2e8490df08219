/*
 * Immutable record of how a video call ended: the reason, an optional error, whether a participant
 * joined, how long was waited, and two sets of call statistics. The two static factories build
 * failures with hasParticipantJoined false, zero wait time and both statistics set to
 * NOT_AVAILABLE; the public constructor takes every value as given.
 */
package com.nortadex.britera.framework.core.calls.video;

import com.google.gson.Gson;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.TimeInterval;

public final class CallEndInfo {
    private final CallEndReason reason;
    private final Throwable error;
    private final boolean hasParticipantJoined;
    private final TimeInterval waitTime;
    private final CallStatistics callStats;
    private final CallStatistics callLastStats;

    public static CallEndInfo failedWithReason(final CallEndReason reason) {
        // Only the reason is required here; the error is left null.
        Preconditions.checkNotNull(reason);
        return new CallEndInfo(reason, null, false, TimeInterval.zero(), CallStatistics.NOT_AVAILABLE,
                CallStatistics.NOT_AVAILABLE);
    }

    public static CallEndInfo failedWithError(final CallEndReason reason, final Throwable error) {
        Preconditions.checkNotNull(reason);
        Preconditions.checkNotNull(error);
        return new CallEndInfo(reason, error, false, TimeInterval.zero(), CallStatistics.NOT_AVAILABLE,
                CallStatistics.NOT_AVAILABLE);
    }

    /**
     * Unlike the factories, no argument is checked here, and nulls are kept as passed.
     */
    public CallEndInfo(CallEndReason reason, Throwable error, boolean hasParticipantJoined,
                       TimeInterval waitTime, CallStatistics callStats, CallStatistics callLastStats) {
        this.reason = reason;
        this.error = error;
        this.hasParticipantJoined = hasParticipantJoined;
        this.waitTime = waitTime;
        this.callStats = callStats;
        this.callLastStats = callLastStats;
    }

    public CallEndReason getReason() {
        return reason;
    }

    public Optional<Throwable> getError() {
        return Optional.fromNullable(error);
    }

    public boolean hasParticipantJoined() {
        return hasParticipantJoined;
    }

    public TimeInterval getWaitTime() {
        return waitTime;
    }

    /**
     * callStats is null only when null was passed to the constructor; the factories set
     * NOT_AVAILABLE instead.
     */
    public Optional<CallStatistics> getCallStats() {
        return Optional.fromNullable(callStats);
    }

    public String getCallStatsGsonString(Gson gson) {
        // Joins the overall and last statistics as two JSON strings separated by a comma and
        // space; after either factory this yields "N/A, N/A".
        return callStats.toJsonString(gson) + ", " + callLastStats.toJsonString(gson);
    }
}
