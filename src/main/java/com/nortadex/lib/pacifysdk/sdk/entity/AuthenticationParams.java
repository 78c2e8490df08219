package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Token;

/**
 * Authentication params containing organization tokens.
 */
public final class AuthenticationParams {

    /**
     * Pairs the organization API key with the logged-in user's session token. Both are
     * null-checked at construction and have no setters, so they never change.
     */
    private Token organizationApiKey;
    private Token userSessionToken;

    /**
     * Constructor.
     * @param organizationApiKey  token of organization.
     * @param userSessionToken  token of logged in user.
     */
    public AuthenticationParams(
            Token organizationApiKey,
            Token userSessionToken
    ) {
        // The organization key comes first. Swapping the two Token arguments still compiles but
        // mixes up the keys.
        this.organizationApiKey = Preconditions.checkNotNull(organizationApiKey);
        this.userSessionToken  = Preconditions.checkNotNull(userSessionToken);
    }

    /**
     * Method that returns token of organization.
     * @return  token of organization.
     */
    public Token getOrganizationApiKey() {
        return organizationApiKey;
    }

    /**
     * Method that returns token of logged in user.
     * @return  token of logged in user.
     */
    public Token getUserSessionToken() {
        return userSessionToken;
    }

}
