/*
 * Wraps an optional coupon code; blank names collapse to an empty coupon and asString trims, so "
 * SAVE10 " is stored untrimmed but read back as "SAVE10", while "" or "  " yields absent and
 * toString gives "".
 */
package com.nortadex.britera.framework.core.model;

import com.nortadex.britera.framework.core.func.Optional;

import org.apache.commons.lang3.StringUtils;

public final class Coupon {
    private final String coupon;

    private Coupon(String coupon) {
        this.coupon = coupon;
    }

    public static Coupon notExists() {
        return new Coupon("");
    }

    public static Coupon create(String couponName) {
        if (StringUtils.isNotBlank(couponName)) {
            return new Coupon(couponName);
        } else {
            return notExists();
        }
    }

    public Optional<String> asString() {
        return Optional.fromNullable(StringUtils.trimToNull(coupon));
    }

    @Override
    public String toString() {
        return asString().or("");
    }
}
