/*
 * Holds the provider details that Gson reads from the reply to ending a call, and gives them out
 * without nulls. Every public getter goes through getProviderInfo, which swaps a missing
 * provider_info object for a shared placeholder. The string getters also turn a missing field into
 * an empty string.
 */
package com.nortadex.britera.framework.core.calls.video.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.britera.framework.core.model.User;

import org.apache.commons.lang3.StringUtils;

public final class EndVideoConferenceResponse {

    @SerializedName("provider_info")
    private ProviderInfo providerInfo;

    private ProviderInfo getProviderInfo() {
        return ProviderInfo.nullSafe(providerInfo);
    }

    public String getFirstName() {
        return StringUtils.defaultString(getProviderInfo().firstName);
    }

    public String getLastName() {
        return StringUtils.defaultString(getProviderInfo().lastName);
    }

    /**
     * When provider_info is absent, fromId receives Integer.MIN_VALUE from the placeholder; when
     * the object is present but has no role field, the int keeps its Java default of 0.
     */
    public User.UserRoleType getRoleType() {
        return User.UserRoleType.fromId(getProviderInfo().role);
    }

    public String getState() {
        return StringUtils.defaultString(getProviderInfo().state);
    }

    public String getProviderProfilePictureUrl() {
        return StringUtils.defaultString(getProviderInfo().profilePictureUrl);
    }

    private static class ProviderInfo {

        @SerializedName("first_name")
        String firstName;

        @SerializedName("last_name")
        String lastName;

        @SerializedName("role")
        int role;

        @SerializedName("state")
        String state;

        @SerializedName("profile_picture")
        String profilePictureUrl;

        static ProviderInfo nullSafe(final ProviderInfo info) {
            return info == null ? NULL_OBJECT : info;
        }

        /**
         * Placeholder returned for a missing provider_info. An anonymous subclass's initializer
         * block fills in every field, and the single instance is shared by all responses.
         */
        private static final ProviderInfo NULL_OBJECT = new ProviderInfo() {{
            firstName = "";
            lastName = "";
            role = Integer.MIN_VALUE;
            state = "";
            profilePictureUrl = "";
        }};
    }
}
