/*
 * Holds the provider details returned when a video conference ends. Every getter reads through
 * getProviderInfo, which substitutes a shared all-empty null object when the JSON had no
 * provider_info, so no getter needs a null check. The string getters also turn a null field into
 * an empty string.
 */
package io.britera.android.patient.core.calls.video.entity;

import io.britera.android.patient.core.model.User;

import json.JsonName;

import text.StringUtils;

public final class EndVideoConferenceResponse {

    @JsonName("provider_info")
    private ProviderInfo providerInfo;

    private ProviderInfo getProviderInfo() {
        return ProviderInfo.nullSafe(providerInfo);
    }
    
    public String getFirstName() {
        return StringUtils.orEmpty(getProviderInfo().firstName);
    }

    public String getLastName() {
        return StringUtils.orEmpty(getProviderInfo().lastName);
    }

    public String getProfilePictureUrl() {
        return StringUtils.orEmpty(getProviderInfo().profilePictureUrl);
    }

    public User.UserRoleType getRole() {
        // Passes the raw role id; with no provider info it is the null object's Integer.MIN_VALUE,
        // so fromId must cope with that id.
        return User.UserRoleType.fromId(getProviderInfo().role);
    }

    public String getState() {
        return StringUtils.orEmpty(getProviderInfo().state);
    }

    private static class ProviderInfo {

        /**
         * One shared instance with mutable package-private fields, built by an instance
         * initializer; writing to it would change what every empty response reports.
         */
        private static final ProviderInfo NULL_OBJECT = new ProviderInfo() {{
            firstName = "";
            lastName = "";
            role = Integer.MIN_VALUE;
            state = "";
            profilePictureUrl = "";
        }};

        @JsonName("first_name")
        String firstName;

        @JsonName("last_name")
        String lastName;

        @JsonName("role")
        int role;

        @JsonName("state")
        String state;

        @JsonName("profile_picture")
        String profilePictureUrl;

        public ProviderInfo() {
        }

        static ProviderInfo nullSafe(ProviderInfo providerInfo) {
            return providerInfo == null ? NULL_OBJECT : providerInfo;
        }
    }
}
