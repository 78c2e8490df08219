/*
 * Bundles the four inputs of one SDK call (tokens, coupon, user data and settings) into a holder
 * whose fields never change; Sdk reads its tokens, settings, appearance and currency through these
 * getters, which return the stored references as they are.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Coupon;

/**
 * Everything the host app passed to one SDK call, kept together for the whole run.
 */
public final class SdkInputData {

    private final TokensInfo tokensInfo;
    private final Coupon coupon;
    private final BriteraUserData briteraUserData;
    private final BriteraSdkSettings briteraSettings;

    public SdkInputData(TokensInfo tokensInfo,
                        Coupon coupon,
                        BriteraUserData briteraUserData,
                        BriteraSdkSettings briteraSettings) {
        // All four arguments, the coupon included, pass through Preconditions.checkNotNull before
        // they are stored, so none of them is treated as optional here.
        this.tokensInfo = Preconditions.checkNotNull(tokensInfo);
        this.coupon = Preconditions.checkNotNull(coupon);
        this.briteraUserData = Preconditions.checkNotNull(briteraUserData);
        this.briteraSettings = Preconditions.checkNotNull(briteraSettings);
    }

    public TokensInfo getTokensInfo() {
        return tokensInfo;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public BriteraUserData getBriteraUserData() {
        return briteraUserData;
    }

    /**
     * Sdk.getBriteraAppearance and Sdk.getCurrency both reach their values through this getter.
     */
    public BriteraSdkSettings getBriteraSettings() {
        return briteraSettings;
    }
}
