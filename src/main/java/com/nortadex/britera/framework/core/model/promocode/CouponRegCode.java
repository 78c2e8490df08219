/*
 * Builds a coupon-type registration code that always carries a Discount parsed from the same JSON
 * object, and hands price reduction to it. The factory yields absent when no valid discount data
 * is present, so every instance has a non-null discount.
 */
package com.nortadex.britera.framework.core.model.promocode;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Coupon;

import java.util.List;

public final class CouponRegCode extends RegCode {

    private final Discount discount;

    static Optional<CouponRegCode> fromJson(final Coupon coupon, final JsonObject json) {
        // check for discount data
        Optional<Discount> discount = Discount.fromJson(json);

        // Only a present discount is mapped to an instance, so plans are parsed from "plan_codes"
        // only after the discount check passes.
        return discount.map(new Function1<Discount, CouponRegCode>() {
            @Override
            public CouponRegCode call(Discount arg) {
                return new CouponRegCode(arg, coupon, RegCodeType.Coupon, SubscriptionPlan.plansFromJson(json));
            }
        });
    }

    private CouponRegCode(final Discount discount,
                          final Coupon coupon,
                          final RegCodeType regCodeType,
                          final List<SubscriptionPlan> plans) {
        super(coupon, regCodeType, plans);
        this.discount = discount;
    }

    @Override
    public double applyDiscount(final double price) {
        return this.discount.applyDiscount(price);
    }

    @Override
    public boolean isDiscount() {
        return true;
    }

    @Override
    public boolean needsPayment() {
        return true;
    }
}
