/*
 * Holds what a post-call feedback screen needs about a call and its provider. It is built either
 * through Builder or through the named factories, and is carried between components in an Android
 * Bundle. toBundle writes every field under a class-qualified key and fromBundle reads the same
 * keys back, so the two must stay in step when a field is added. ProviderRole travels as a
 * Serializable and the call start time as epoch milliseconds.
 */
package com.nortadex.britera.framework.core.model;

import android.os.Bundle;

import com.nortadex.britera.framework.core.calls.video.CallStatistics;
import com.nortadex.britera.framework.core.model.User.ProviderRole;

import java.util.Date;

public final class FeedbackEntity {
    /**
     * Every key is prefixed with the canonical class name, so a key such as ".CALL_ID" is kept
     * apart from extras with other prefixes in the same Bundle.
     */
    private static final String TAG = FeedbackEntity.class.getCanonicalName();
    private static final String PROVIDER_FIRST_NAME_KEY = TAG + ".PROVIDER_FIRST_NAME";
    private static final String PROVIDER_LAST_NAME_KEY = TAG + ".PROVIDER_LAST_NAME";
    private static final String PROVIDER_PROFILE_PICTURE_URL = TAG + ".PROVIDER_PROFILE_PICTURE_URL";
    private static final String PROVIDER_ROLE_KEY = TAG + ".PROVIDER_ROLE";
    private static final String PROVIDER_STATE_KEY = TAG + ".PROVIDER_STATE";
    private static final String CALL_STATS_KEY = TAG + ".CALL_STATS_KEY";
    private static final String CALL_ID_KEY = TAG + ".CALL_ID";
    private static final String CALL_STARTED_AT_KEY = TAG + ".CALL_STARTED_AT_KEY";

    private String firstName;
    private String lastName;

    private ProviderRole providerRole;
    private String state;
    private String callId;
    private String callStatistics;
    /**
     * Holds epoch milliseconds and stays 0 when no start time is given, in which case
     * getCallStartedAt returns the epoch itself.
     */
    private long callStartedAt;
    private String providerProfilePictureUrl;


    /**
     * Uses the role's English title as the first name and leaves lastName, state and
     * callStatistics null. startFeedbackTime and providerRole must be non-null, or the getter
     * calls on them throw.
     */
    public static FeedbackEntity customPhoneCallFeedbackEntity(final String callId,
                                                               final Date startFeedbackTime,
                                                               final ProviderRole providerRole) {

        return FeedbackEntity.builder()
                .firstName(providerRole.getTitleEn())
                .providerRole(providerRole)
                .providerName(providerRole.getTitleEn())
                .callId(callId)
                .callStartedAt(startFeedbackTime.getTime())
                .providerProfilePictureUrl(providerRole.getButtonImageUrl())
                .build();
    }

    /**
     * Uses the fixed "Nurse" and "Call" names and a Nurse role; no picture URL, state or
     * statistics are set, so those fields stay null.
     */
    public static FeedbackEntity nursewiseFeedbackEntity(final String callId,
                                                         final Date startFeedbackTime) {

        return FeedbackEntity
                .builder()
                .firstName("Nurse")
                .lastName("Call")
                .providerRole(new ProviderRole(User.UserRoleType.Nurse))
                .providerName("nurse")
                .callId(callId)
                .callStartedAt(startFeedbackTime.getTime())
                .build();
    }

    /**
     * Sets every string field to "" rather than null and takes the statistics from
     * CallStatistics.NOT_AVAILABLE, so callers reading this placeholder get no null strings.
     * callStartedAt is left at 0.
     */
    public static FeedbackEntity empty() {
        return FeedbackEntity
                .builder()
                .callId("")
                .firstName("")
                .lastName("")
                .providerProfilePictureUrl("")
                .providerRole(new ProviderRole(User.UserRoleType.Custom))
                .state("")
                .callStatistics(CallStatistics.NOT_AVAILABLE.toJsonString(null))
                .build();
    }

    /**
     * Uses the same placeholder values as empty, but with a real call id and a statistics JSON
     * string supplied by the caller.
     */
    public static FeedbackEntity ofCallIdWithCallStats(String androidCallId,
                                                       String callStatsAslastJsonString) {

        return FeedbackEntity
                .builder()
                .callId(androidCallId)
                .firstName("")
                .lastName("")
                .providerProfilePictureUrl("")
                .providerRole(new ProviderRole(User.UserRoleType.Custom))
                .state("")
                .callStatistics(callStatsAslastJsonString)
                .build();
    }

    private FeedbackEntity(Builder builder) {
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;

        this.providerRole = builder.providerRole;
        this.state = builder.state;
        this.callId = builder.callId;
        this.callStatistics = builder.callStatistics;
        this.callStartedAt = builder.callStartedAt;
        this.providerProfilePictureUrl = builder.providerProfilePictureUrl;
    }

    /**
     * Used only by fromBundle, which fills the fields directly instead of going through Builder.
     */
    private FeedbackEntity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A null bundle yields an entity with every field null and callStartedAt at 0. A missing long
     * key also reads as 0 through getLong's default, and a missing role reads as null.
     */
    public static FeedbackEntity fromBundle(Bundle receivedBundle) {
        FeedbackEntity result = new FeedbackEntity();
        if (receivedBundle != null) {
            result.firstName = receivedBundle.getString(PROVIDER_FIRST_NAME_KEY);
            result.lastName = receivedBundle.getString(PROVIDER_LAST_NAME_KEY);
            result.providerRole = (ProviderRole) receivedBundle.getSerializable(PROVIDER_ROLE_KEY);
            result.state = receivedBundle.getString(PROVIDER_STATE_KEY);
            result.callId = receivedBundle.getString(CALL_ID_KEY);
            result.callStartedAt = receivedBundle.getLong(CALL_STARTED_AT_KEY);
            result.callStatistics = receivedBundle.getString(CALL_STATS_KEY);
            result.providerProfilePictureUrl = receivedBundle.getString(PROVIDER_PROFILE_PICTURE_URL);
        }
        return result;
    }

    /**
     * Puts the same eight keys that fromBundle reads; null fields are stored as null values.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(PROVIDER_FIRST_NAME_KEY, firstName);
        bundle.putString(PROVIDER_LAST_NAME_KEY, lastName);
        bundle.putSerializable(PROVIDER_ROLE_KEY, providerRole);
        bundle.putString(PROVIDER_STATE_KEY, state);
        bundle.putString(CALL_ID_KEY, callId);
        bundle.putLong(CALL_STARTED_AT_KEY, callStartedAt);
        bundle.putString(CALL_STATS_KEY, callStatistics);
        bundle.putString(PROVIDER_PROFILE_PICTURE_URL, providerProfilePictureUrl);
        return bundle;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public ProviderRole getProviderRole() {
        return providerRole;
    }

    public String getState() {
        return state;
    }

    public String getCallId() {
        return callId;
    }

    public String getCallStatistics() {
        return callStatistics;
    }

    /**
     * Builds a new Date on each call from the stored milliseconds, so changing the returned Date
     * doesn't touch this entity.
     */
    public Date getCallStartedAt() {
        return new Date(callStartedAt);
    }

    public String getProviderProfilePictureUrl() {
        return providerProfilePictureUrl;
    }

    /**
     * Fluent builder: each setter stores one value and returns the same Builder. build hands the
     * builder to the private constructor, so setter calls made afterwards don't affect entities
     * already built.
     */
    public static final class Builder {
        private String firstName;
        private String lastName;
        private String providerProfilePictureUrl;
        private ProviderRole providerRole;
        private String state;
        private String callId;
        private String providerName;
        private String callStatistics;
        /**
         * Defaults to 0 when callStartedAt is never called, as in empty and ofCallIdWithCallStats.
         */
        private long callStartedAt;

        private Builder() {
        }

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder providerProfilePictureUrl(String providerProfilePictureUrl) {
            this.providerProfilePictureUrl = providerProfilePictureUrl;
            return this;
        }

        public Builder providerRole(ProviderRole providerRole) {
            this.providerRole = providerRole;
            return this;
        }

        public Builder state(String state) {
            this.state = state;
            return this;
        }

        public Builder callId(String callId) {
            this.callId = callId;
            return this;
        }

        public Builder providerName(String providerName) {
            this.providerName = providerName;
            return this;
        }

        public Builder callStatistics(String callStatistics) {
            this.callStatistics = callStatistics;
            return this;
        }

        public Builder callStartedAt(long callStartedAt) {
            this.callStartedAt = callStartedAt;
            return this;
        }

        public FeedbackEntity build() {
            return new FeedbackEntity(this);
        }
    }
}
