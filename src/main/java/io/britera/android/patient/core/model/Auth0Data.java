/*
 * Holds the id and refresh tokens as deserialized fields and reads claims from the id token when
 * asked. The id token is decoded once into a cached JWT through getJWT. The expiry, role, active
 * and expired-check methods all go through that cache. When decoding fails they return an empty
 * Maybe, or true for the expired check.
 */
package io.britera.android.patient.core.model;

import text.Strings;

import com.auth0.android.jwt.JWT;

import java.util.Date;

import common.Maybe;
import serialization.SerializedName;

public class Auth0Data {
    /**
     * Claim names under which the custom role id and active flag are read from the decoded token.
     */
    private static String roleIdKey = "https://britera.com/roleId";
    private static String isActiveKey = "https://britera.com/isActive";

    /**
     * Transient, so the decoded form is never serialized and is rebuilt lazily from idToken on
     * first use.
     */
    private transient JWT decodedJWT;

    @SerializedName("id_token")
    private String idToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * The scope argument is accepted but not stored anywhere.
     */
    public Auth0Data(String idToken, String refreshToken, String scope) {
        this.idToken = idToken;
        this.refreshToken = refreshToken;
    }

    // Decoded lazily; stays null when the id token cannot be decoded
    private JWT getJWT() {
        if (decodedJWT == null) {
            try {
                decodedJWT = new JWT(idToken);
            } catch (Throwable t) {
                // A failed decode leaves the cache null, so every later call tries to decode
                // again.
                decodedJWT = null;
            }
        }
        return decodedJWT;
    }

    public Maybe<Date> getExpirationTime() {
        if (getJWT() == null) {
            return Maybe.ofNullable(null);
        }
        return Maybe.ofNullable(getJWT().getExpiresAt());
    }

    Maybe<Integer> getRoleId() {
        if (getJWT() == null) {
            return Maybe.empty();
        }
        return Maybe.ofNullable(getJWT().getClaim(roleIdKey).asInt());
    }

    public Maybe<Boolean> isActive() {
        if (getJWT() == null) {
            return Maybe.empty();
        }
        return Maybe.ofNullable(getJWT().getClaim(isActiveKey).asBoolean());
    }

    public Maybe<String> getIdToken() {
        return Strings.isNotEmpty(idToken) ? Maybe.of(idToken) : Maybe.empty();
    }

    public Maybe<String> getRefreshToken() {
        return Strings.isNotEmpty(refreshToken) ? Maybe.of(refreshToken) : Maybe.empty();
    }

    public Boolean isTokenExpired() {
        // The 60 is the leeway in seconds that the JWT library allows on its time claims; a token
        // that cannot be decoded counts as expired.
        return getJWT() == null || getJWT().isExpired(60);
    }
}
