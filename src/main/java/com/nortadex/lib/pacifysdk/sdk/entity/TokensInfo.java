/*
 * Immutable pair of an organization API key and a user session token, both required to be
 * non-null.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Token;

/**
 * Holds organization and user session tokens.
 */
public final class TokensInfo {

    private final Token userSessionToken;
    private final Token organizationApiKey;

    /**
     * Takes the organization key first but checks the session token first, so if both are null the
     * failure comes from the session-token check.
     */
    public TokensInfo(Token organizationApiKey, Token userSessionToken) {
        this.userSessionToken = Preconditions.checkNotNull(userSessionToken);
        this.organizationApiKey = Preconditions.checkNotNull(organizationApiKey);
    }

    public Token getOrganizationApiKey() {
        return organizationApiKey;
    }

    public Token getUserSessionToken() {
        return userSessionToken;
    }

}
