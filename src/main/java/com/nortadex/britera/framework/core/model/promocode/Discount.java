/*
 * Parses and applies a promotional discount that is either a percentage or a fixed amount in cents
 * per currency. fromJson reads "discount_type" and then either "discount_percent" or the
 * "discount_in_cents" array, and it yields absent rather than throwing when the data is
 * incomplete. Dollar amounts are stored separately for USD and CAD. applyDiscount picks one by
 * asking the SDK singleton for its current currency at call time, so the result depends on shared
 * SDK state.
 */
package com.nortadex.britera.framework.core.model.promocode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Currency;
import com.nortadex.britera.framework.core.model.JsonUtils;

import java.io.Serializable;

public final class Discount implements Serializable {

    /**
     * Sentinel marking a value the JSON did not supply; it is compared with == after parsing, and
     * any parsed value equal to it counts as missing.
     */
    private static final double NOT_DEFINED_DISCOUNT_VALUE = Double.MIN_VALUE;

    public enum DiscountType {
        Percent("percent"),
        Dollars("dollars");

        private final String discountAsString;

        DiscountType(final String discountAsString) {
            this.discountAsString = discountAsString;
        }

        /**
         * Matches case-insensitively, so "PERCENT" and "percent" both map to Percent; an unknown
         * string gives absent.
         */
        public static Optional<DiscountType> fromType(final String type) {
            for (DiscountType value : values()) {
                if (value.discountAsString.equalsIgnoreCase(type)) {
                    return Optional.of(value);
                }
            }

            return Optional.absent();
        }
    }

    private final DiscountType discountType;
    private final double discountValueUS;
    private final double discountValueCA;

    /**
     * Percent discounts use this form; the one value fills both currency fields, and applyDiscount
     * reads only discountValueUS for Percent.
     */
    private Discount(final DiscountType discountType, final double discountValue) {
        this.discountType = discountType;
        this.discountValueUS = discountValue;
        this.discountValueCA = discountValue;
    }

    private Discount(final DiscountType discountType, final double discountValueUS, final double discountValueCA) {
        this.discountType = discountType;
        this.discountValueUS = discountValueUS;
        this.discountValueCA = discountValueCA;
    }

    public static Optional<Discount> fromJson(final JsonObject json) {
        Optional<Discount.DiscountType> discountType = JsonUtils.getAsString(json, "discount_type")
                .flatMap(new Function1<String, Optional<Discount.DiscountType>>() {
                    @Override
                    public Optional<Discount.DiscountType> call(String arg) {
                        return Discount.DiscountType.fromType(arg);
                    }
                });

        if (!discountType.isPresent()) {
            return Optional.absent();
        }

        double discountValueUS = NOT_DEFINED_DISCOUNT_VALUE;
        Discount.DiscountType type = discountType.get();

        if (type == Discount.DiscountType.Percent) {
            // proceed percent discount
            discountValueUS = JsonUtils.getAsDouble(json, "discount_percent")
                    .or(NOT_DEFINED_DISCOUNT_VALUE);
        } else if (type == Discount.DiscountType.Dollars) {
            Optional<JsonArray> discountInCentsOptional = JsonUtils.getAsJsonArray(json, "discount_in_cents");

            if (discountInCentsOptional.isAbsent()) {
                return Optional.absent();
            }

            // Dollar discounts return straight from the array parser and skip the percent checks
            // below.
            return proceedDiscountDollarsAsArray(discountInCentsOptional.get());
        }

        // don't throw exception if discountValue is not defined
        if (discountValueUS == NOT_DEFINED_DISCOUNT_VALUE) {
            return Optional.absent();
        }
        return Optional.of(new Discount(type, discountValueUS));
    }

    private static Optional<Discount> proceedDiscountDollarsAsArray(JsonArray discountArrayInDollars) {
        double discountValueUS = NOT_DEFINED_DISCOUNT_VALUE;
        double discountValueCA = NOT_DEFINED_DISCOUNT_VALUE;
        // Each entry must be an object with "currency" and "amountInCents". Entries in other
        // currencies are ignored, and a later entry of the same currency overwrites an earlier
        // one.
        for (JsonElement discount : discountArrayInDollars) {
            String currency = discount.getAsJsonObject().get("currency").getAsString();
            Double amount = discount.getAsJsonObject().get("amountInCents").getAsDouble();
            if (currency.equalsIgnoreCase("USD")) {
                discountValueUS = amount;
            } else if (currency.equalsIgnoreCase("CAD")) {
                discountValueCA = amount;
            }
        }

        // don't throw exception if discountValue is not defined
        if (discountValueUS == NOT_DEFINED_DISCOUNT_VALUE && discountValueCA == NOT_DEFINED_DISCOUNT_VALUE) {
            return Optional.absent();
        }
        // When only one currency is given, the other becomes 0, so that currency pays full price;
        // for example an array with just USD 500 gives US 500 and CA 0.
        if (discountValueUS == NOT_DEFINED_DISCOUNT_VALUE) {
            discountValueUS = 0;
        } else if (discountValueCA == NOT_DEFINED_DISCOUNT_VALUE) {
            discountValueCA = 0;
        }
        return Optional.of(new Discount(Discount.DiscountType.Dollars, discountValueUS, discountValueCA));
    }

    public double applyDiscount(final double price) {
        // Percent: a discount of 20 on 50.0 gives 50 * (80 / 100) = 40.0. Dollars: the stored
        // cents are divided by 100, so USD 500 cents on 59.0 gives 54.0. A currency other than USD
        // or CAD reaches the IllegalStateException.
        if (discountType == Discount.DiscountType.Percent) {
            // discount type is percent --> calculate by percent
            return price * ((100 - discountValueUS) / 100);
        } else if (discountType == Discount.DiscountType.Dollars && Sdk.getInstance().getCurrency().equals(Currency.USD)) {
            // discount type is currency dollars --> calculate difference only
            return price - (discountValueUS / 100);
        } else if (discountType == Discount.DiscountType.Dollars && Sdk.getInstance().getCurrency().equals(Currency.CAD)) {
            // discount type is currency dollars --> calculate difference only
            return price - (discountValueCA / 100);
        } else {
            throw new IllegalStateException("Should never happen exception.");
        }
    }
}
