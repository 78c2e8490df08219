/*
 * Gson model of the user-profile response and the bridge to the framework User. getUser copies the
 * top-level fields and converts each nested provider role into a User.ProviderRole, so callers
 * receive the framework model rather than this wire format. Only state and nurse phone have
 * Optional getters of their own.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetUserResponse {

    @SerializedName("id")
    private String id;

    @SerializedName("email")
    private String email;

    @SerializedName("firstName")
    private String firstName;

    /**
     * Boxed so a missing JSON field stays null rather than becoming zero.
     */
    @SerializedName("roleId")
    private Integer roleId;

    @SerializedName("pushEnabled")
    private Integer pushEnabled;

    @SerializedName("state")
    private String state;

    @SerializedName("organization")
    private String organization;

    @SerializedName("providerRolesV2")
    private List<ProviderSlsRole> providerRoles;

    /**
     * Passed to the User constructor as the raw string.
     */
    @SerializedName("authenticityToken")
    private String authToken;

    @SerializedName("nursePhone")
    private String nursePhone;

    public Optional<String> getState() {
        return Optional.fromNullable(state);
    }

    public Optional<String> getNursePhone() {
        return Optional.fromNullable(nursePhone);
    }

    /**
     * Builds a new list on each call; a null or empty JSON array yields an empty list, not null.
     * Each role's ten values are passed by position, so their order must match the
     * User.ProviderRole constructor.
     */
    public List<User.ProviderRole> getProviderRoles() {
        List<User.ProviderRole> roles = new ArrayList<>();
        if (providerRoles == null || providerRoles.isEmpty()) {
            return roles;
        }
        for (ProviderSlsRole role :providerRoles) {
            roles.add(new User.ProviderRole(role.getName(), role.getId(), role.getLineType(),
                    role.getPhoneNumber(), role.getButtonBackgroundColor(), role.getInfoEn(),
                    role.getInfoEs(), role.getButtonImageUrl(), role.getTitleEn(), role.getTitleEs()));
        }

        return roles;
    }

    public User getUser() {
        // Each call creates a new User and rebuilds the role list; the argument order must match
        // the User constructor.
        return new User(id, email, firstName, roleId, pushEnabled, state, organization, nursePhone, getProviderRoles(), authToken);
    }

    /**
     * One provider role from the providerRolesV2 array; the English and Spanish info and title
     * pairs are copied through unchanged.
     */
    public class ProviderSlsRole implements Serializable {
        @SerializedName("lineType")
        private String lineType;

        @SerializedName("phoneNumber")
        private String phoneNumber;

        @SerializedName("buttonBackgroundColor")
        private String buttonBackgroundColor;

        @SerializedName("infoEn")
        private String infoEn;

        @SerializedName("infoEs")
        private String infoEs;

        @SerializedName("buttonImageUrl")
        private String buttonImageUrl;

        @SerializedName("titleEn")
        private String titleEn;

        @SerializedName("titleEs")
        private String titleEs;

        /**
         * Without SerializedName, Gson maps this and id from JSON keys named exactly name and id.
         */
        private String name;
        /**
         * A primitive int, so a missing id reads as 0.
         */
        private int id;

        public ProviderSlsRole (String name, int id) {
            this.name = name;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLineType() {
            return lineType;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getButtonBackgroundColor() {
            return buttonBackgroundColor;
        }

        public String getInfoEn() {
            return infoEn;
        }

        public String getInfoEs() {
            return infoEs;
        }

        public String getButtonImageUrl() {
            return buttonImageUrl;
        }

        public String getTitleEn() {
            return titleEn;
        }

        public String getTitleEs() {
            return titleEs;
        }
    }
}
