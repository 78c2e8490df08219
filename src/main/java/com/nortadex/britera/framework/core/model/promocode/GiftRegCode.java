/*
 * Builds a gift registration code from the "code_subtype" string, which is kept as the gift type.
 * It never carries subscription plans, leaves prices unchanged and reports that no payment is
 * needed.
 */
package com.nortadex.britera.framework.core.model.promocode;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.JsonUtils;

import java.util.Collections;
import java.util.List;

public final class GiftRegCode extends RegCode {

    static Optional<GiftRegCode> fromJson(final Coupon coupon, final JsonObject json) {
        // Here "code_subtype" is read as a string, unlike the organization parser, which reads it
        // as an integer; a missing value makes the whole result absent.
        return JsonUtils.getAsString(json, "code_subtype")
                .map(new Function1<String, GiftRegCode>() {
                    @Override
                    public GiftRegCode call(String giftType) {
                        return new GiftRegCode(giftType, coupon, RegCodeType.Gift, Collections.<SubscriptionPlan>emptyList());
                    }
                });
    }

    private final String giftType;

    private GiftRegCode(final String giftType,
                        final Coupon coupon,
                        final RegCodeType regCodeType,
                        final List<SubscriptionPlan> subscriptionPlans) {
        super(coupon, regCodeType, subscriptionPlans);
        this.giftType = giftType;
    }

    public String getGiftType() {
        return giftType;
    }

    @Override
    public double applyDiscount(final double price) {
        // Gift codes never reduce the price; the value passes through unchanged.
        return price;
    }

    @Override
    public boolean isDiscount() {
        return false;
    }

    @Override
    public boolean needsPayment() {
        return false;
    }
}
