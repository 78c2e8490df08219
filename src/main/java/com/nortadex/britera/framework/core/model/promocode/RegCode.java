/*
 * Base type for registration codes: resolveFromJson reads "code_type" and hands the same coupon
 * and JSON to the organization, gift or coupon parser, any of which may still return absent. Each
 * subclass supplies the discount, payment and discount-flag answers. This class holds the coupon,
 * the resolved type and the plan list shared by all kinds.
 */
package com.nortadex.britera.framework.core.model.promocode;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.JsonUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class RegCode implements Serializable {

    private final Coupon coupon;
    private final RegCodeType regCodeType;
    private final List<SubscriptionPlan> plans;

    /**
     * Returns absent when "code_type" is missing or not one of the three names; the final return
     * is reached only if a new enum value is added without a branch here.
     */
    public static Optional<? extends RegCode> resolveFromJson(final Coupon coupon, final JsonObject json) {
        Optional<RegCodeType> couponType = RegCodeType.fromJson(json);

        if (couponType.isAbsent()) {
            return Optional.absent();
        }

        RegCodeType type = couponType.get();

        if (type == RegCodeType.Organization) {
            return OrgRegCode.fromJson(coupon, json);
        } else if (type == RegCodeType.Gift) {
            return GiftRegCode.fromJson(coupon, json);
        } else if (type == RegCodeType.Coupon) {
            return CouponRegCode.fromJson(coupon, json);
        }
        return Optional.absent();
    }

    RegCode(final Coupon coupon,
            final RegCodeType regCodeType,
            final List<SubscriptionPlan> subscriptionPlans) {
        // All three arguments must be non-null; subclasses pass an empty plan list rather than
        // null when no plans apply.
        this.coupon = Preconditions.checkNotNull(coupon);
        this.regCodeType = Preconditions.checkNotNull(regCodeType);
        this.plans = Preconditions.checkNotNull(subscriptionPlans);
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public <T extends RegCode> T asSubtype(final Class<T> clazz) {
        // Class.cast throws ClassCastException when this code is not of the requested subtype, so
        // check getRegCodeType first.
        return clazz.cast(this);
    }

    public RegCodeType getRegCodeType() {
        return regCodeType;
    }

    public Set<SubscriptionPlan> getPlans() {
        // Builds a fresh unmodifiable copy on each call; since plans compare by code, duplicate
        // codes in the list collapse to one entry.
        return Collections.unmodifiableSet(new HashSet<>(plans));
    }

    public abstract double applyDiscount(double price);

    public abstract boolean isDiscount();

    public abstract boolean needsPayment();

    public enum RegCodeType {

        Organization("organization"),
        Gift("gift"),
        Coupon("coupon"),
        ;

        private final String typeAsString;

        RegCodeType(final String type) {
            this.typeAsString = type;
        }

        public static Optional<RegCodeType> fromStringCodeType(final String type) {
            for (RegCodeType value : values()) {
                if (value.typeAsString.equalsIgnoreCase(type)) {
                    return Optional.of(value);
                }
            }

            return Optional.absent();
        }

        public static Optional<RegCodeType> fromJson(final JsonObject json) {
            return JsonUtils.getAsString(json, "code_type")
                    .flatMap(new Function1<String, Optional<RegCodeType>>() {
                        @Override
                        public Optional<RegCodeType> call(String arg) {
                            return RegCodeType.fromStringCodeType(arg);
                        }
                    });
        }
    }
}
