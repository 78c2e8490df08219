/*
 * Wraps a coupon code and uses an empty string to mean no coupon; create maps null or empty input
 * to that case.
 */
package io.britera.android.patient.core.model;

import text.Strings;

import java.io.Serializable;

import common.Maybe;

public final class Coupon implements Serializable {

    private final String coupon;

    private Coupon(String coupon) {
        this.coupon = coupon;
    }

    public static Coupon create(String theCoupon) {
        return Strings.isNotEmpty(theCoupon) ? new Coupon(theCoupon) : notExists();
    }

    public static Coupon notExists() {
        return new Coupon("");
    }

    public Maybe<String> asString() {
        // For a missing coupon the stored value is an empty string, so the result holds that empty
        // string rather than being empty.
        return Maybe.ofNullable(Strings.nullToEmpty(coupon));
    }

    @Override public String toString() {
        return asString().orElse("");
    }
}
