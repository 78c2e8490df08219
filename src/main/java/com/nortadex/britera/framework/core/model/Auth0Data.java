/*
 * Holds an id token and a refresh token, filled by Gson through the SerializedName fields, and
 * reads extra values out of the id token's claims. The id token is decoded lazily by getJWT and
 * the result is cached in a transient field, which Gson neither writes nor reads. The expiry check
 * and every claim reader go through that cache.
 */
package com.nortadex.britera.framework.core.model;

import com.auth0.android.jwt.JWT;
import com.google.gson.annotations.SerializedName;
import com.nortadex.britera.framework.core.func.Optional;

import org.apache.commons.lang3.StringUtils;

public class Auth0Data {
    private static String isActiveKey = "https://britera.com/isActive";
    private static String roleIdKey = "https://britera.com/roleId";
    private static String authenticityTokenKey = "https://britera.com/authenticityToken";

    @SerializedName("id_token")
    private String idToken;
    @SerializedName("refresh_token")
    private String refreshToken;

    private transient JWT decodedJWT;

    public Auth0Data(String idToken, String refreshToken, String authenticityToken) {
        this.idToken = idToken;
        this.refreshToken = refreshToken;
    }


    /**
     * Catches any Throwable from decoding and leaves the cache null, so a malformed or null
     * idToken makes each later call try decoding again and makes every claim reader return absent.
     */
    private JWT getJWT() {
        if (decodedJWT == null) {
            try {
                decodedJWT = new JWT(idToken);
            } catch (Throwable e) {
                decodedJWT = null;
            }
        }
        return decodedJWT;
    }

    public Optional<String> getIdToken() {
        return StringUtils.isNotBlank(idToken) ? Optional.of(idToken) : Optional.absent();
    }

    public Optional<String> getRefreshToken() {
        return StringUtils.isNotBlank(refreshToken) ? Optional.of(refreshToken) : Optional.absent();
    }

    /**
     * Reports true when the token can't be decoded; otherwise it asks the JWT library, allowing 60
     * seconds of leeway.
     */
    public Boolean isTokenExpired() {
        return getJWT() == null || getJWT().isExpired(60);
    }

    Optional<Integer> getRoleId() {
        if(getJWT() == null) {
            return Optional.absent();
        }
        // fromNullable turns a missing or non-integer claim, which reads as null, into absent
        // rather than throwing.
        return Optional.fromNullable(getJWT().getClaim(roleIdKey).asInt());
    }

    public Optional<Boolean> isActive() {
        if(getJWT() == null) {
            return Optional.absent();
        }
        return Optional.fromNullable(getJWT().getClaim(isActiveKey).asBoolean());
    }

    public Optional<String> getAuthenticityToken() {
        if(getJWT() == null) {
            return Optional.absent();
        }
        return Optional.fromNullable(getJWT().getClaim(authenticityTokenKey).asString());
    }
}
