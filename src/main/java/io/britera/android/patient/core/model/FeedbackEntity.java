/*
 * Carries call and provider details for feedback. A Builder fills the fields, and the static
 * factories preset them for specific kinds of call. toBundle and fromBundle move all eight fields
 * through an Android Bundle using the key constants below, so the two methods must stay in step
 * when a field is added.
 */
package io.britera.android.patient.core.model;

import android.os.Bundle;

import calls.CallStatistics;

import java.util.Date;

/**
 * Call and provider details used for a feedback, transferable through a {@link Bundle}.
 */
public final class FeedbackEntity {

    /**
     * Every key is prefixed with the class's canonical name so it does not clash with other
     * entries in the same Bundle.
     */
    private static final String PROVIDER_FIRST_NAME_KEY            = FeedbackEntity.class.getCanonicalName() + ".PROVIDER_FIRST_NAME";
    private static final String PROVIDER_LAST_NAME_KEY             = FeedbackEntity.class.getCanonicalName() + ".PROVIDER_LAST_NAME";
    private static final String PROVIDER_PROFILE_PICTURE_URL       = FeedbackEntity.class.getCanonicalName() + ".PROVIDER_PROFILE_PICTURE_URL";
    private static final String PROVIDER_ROLE_KEY                  = FeedbackEntity.class.getCanonicalName() + ".PROVIDER_ROLE";
    private static final String PROVIDER_STATE_KEY                 = FeedbackEntity.class.getCanonicalName() + ".PROVIDER_STATE";
    private static final String CALL_STATS_KEY                     = FeedbackEntity.class.getCanonicalName() + ".CALL_STATS_KEY";
    private static final String CALL_ID_KEY                        = FeedbackEntity.class.getCanonicalName() + ".CALL_ID";
    private static final String CALL_STARTED_AT_KEY                = FeedbackEntity.class.getCanonicalName() + ".CALL_STARTED_AT_KEY";

    private static final String TAG = FeedbackEntity.class.getCanonicalName();

    private String firstName;
    private String lastName;
    private User.ProviderRole providerRole;
    private String state;
    private String callId;
    private String callStatistics;
    private long callStartedAt;
    private String providerProfilePictureUrl;

    /**
     * Copies every builder field without checks, so anything left unset stays null, or 0 for
     * callStartedAt.
     */
    private FeedbackEntity(Builder builder) {
        firstName = builder.firstName;
        lastName = builder.lastName;
        providerRole = builder.providerRole;
        state = builder.state;
        callId = builder.callId;
        callStatistics = builder.callStatistics;
        callStartedAt = builder.callStartedAt;
        providerProfilePictureUrl = builder.providerProfilePictureUrl;
    }

    /**
     * Used only by fromBundle, which assigns the fields directly.
     */
    private FeedbackEntity() {}

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The first name and the builder's provider name both come from the role's English title. The
     * last name, state and statistics stay null. The start date becomes epoch milliseconds, so a
     * null date throws.
     */
    public static FeedbackEntity customPhoneCallFeedbackEntity(String callId, Date callStartedAt, User.ProviderRole providerRole) {
        return FeedbackEntity.builder()
                             .firstName(providerRole.getTitleEn())
                             .providerRole(providerRole)
                             .providerName(providerRole.getTitleEn())
                             .callId(callId)
                             .callStartedAt(callStartedAt.getTime())
                             .providerProfilePictureUrl(providerRole.getButtonImageUrl())
                             .build();
    }

    /**
     * A null bundle gives an entity with every reference null and callStartedAt 0. A missing key
     * gives null for strings and 0 for the long. A role key holding another type fails the cast.
     */
    public static FeedbackEntity fromBundle(Bundle bundle) {
        FeedbackEntity entity = new FeedbackEntity();
        if (bundle != null) {
            entity.firstName = bundle.getString(PROVIDER_FIRST_NAME_KEY);
            entity.lastName = bundle.getString(PROVIDER_LAST_NAME_KEY);
            entity.providerRole = (User.ProviderRole) bundle.getSerializable(PROVIDER_ROLE_KEY);
            entity.state = bundle.getString(PROVIDER_STATE_KEY);
            entity.callId = bundle.getString(CALL_ID_KEY);
            entity.callStartedAt = bundle.getLong(CALL_STARTED_AT_KEY);
            entity.callStatistics = bundle.getString(CALL_STATS_KEY);
            entity.providerProfilePictureUrl = bundle.getString(PROVIDER_PROFILE_PICTURE_URL);
        }
        return entity;
    }

    /**
     * Uses fixed "Nurse" and "Call" names and a Nurse role; the picture URL, state and statistics
     * remain null.
     */
    public static FeedbackEntity nursewiseFeedbackEntity(String callId, Date callStartedAt) {
        return FeedbackEntity.builder()
                             .firstName("Nurse")
                             .lastName("Call")
                             .providerRole(new User.ProviderRole(User.UserRoleType.Nurse))
                             .providerName("nurse")
                             .callId(callId)
                             .callStartedAt(callStartedAt.getTime())
                             .build();
    }

    /**
     * Every string field apart from the call id and statistics is set to empty, with a Custom
     * role, so those getters never return null. callStartedAt stays 0.
     */
    public static FeedbackEntity ofCallIdWithCallStats(String callId, String callStatistics) {
        return FeedbackEntity.builder()
                             .callId(callId)
                             .firstName("")
                             .lastName("")
                             .providerProfilePictureUrl("")
                             .providerRole(new User.ProviderRole(User.UserRoleType.Custom))
                             .state("")
                             .callStatistics(callStatistics)
                             .build();
    }

    /**
     * Like ofCallIdWithCallStats, but with an empty call id and with statistics set to whatever
     * the formatter returns for null.
     */
    public static FeedbackEntity empty() {
        return FeedbackEntity.builder()
                             .callId("")
                             .firstName("")
                             .lastName("")
                             .providerProfilePictureUrl("")
                             .providerRole(new User.ProviderRole(User.UserRoleType.Custom))
                             .state("")
                             .callStatistics(CallStatistics.Formatter.format(null))
                             .build();
    }

    /**
     * Writes each field under its key, so a round trip through fromBundle restores all eight
     * fields. The role is stored as a Serializable.
     */
    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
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

    public String getCallId() {
        return callId;
    }

    /**
     * Builds a new Date on each call from the stored milliseconds; an unset value of 0 gives the
     * epoch start.
     */
    public Date getCallStartedAt() {
        return new Date(callStartedAt);
    }

    public String getCallStatistics() {
        return callStatistics;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProviderProfilePictureUrl() {
        return providerProfilePictureUrl;
    }

    public User.ProviderRole getProviderRole() {
        return providerRole;
    }

    public String getState() {
        return state;
    }

    /**
     * Each setter returns the builder for chaining, and build can be called repeatedly, each time
     * making a new entity from the current values.
     */
    public static final class Builder {
        private String callId;
        private long callStartedAt;
        private String callStatistics;
        private String firstName;
        private String lastName;
        // Kept by the builder only; the entity has no provider name of its own
        private String providerName;
        private String providerProfilePictureUrl;
        private User.ProviderRole providerRole;
        private String state;

        private Builder() {}

        public FeedbackEntity build() {
            return new FeedbackEntity(this);
        }

        public Builder callId(String callId) {
            this.callId = callId;
            return this;
        }

        public Builder callStartedAt(long callStartedAt) {
            this.callStartedAt = callStartedAt;
            return this;
        }

        public Builder callStatistics(String callStatistics) {
            this.callStatistics = callStatistics;
            return this;
        }

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder providerName(String providerName) {
            this.providerName = providerName;
            return this;
        }

        public Builder providerProfilePictureUrl(String providerProfilePictureUrl) {
            this.providerProfilePictureUrl = providerProfilePictureUrl;
            return this;
        }

        public Builder providerRole(User.ProviderRole providerRole) {
            this.providerRole = providerRole;
            return this;
        }

        public Builder state(String state) {
            this.state = state;
            return this;
        }
    }
}
