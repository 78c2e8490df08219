/*
 * Describes a subscription plan identified by its code, with three built-in plans and two parsers.
 * plansFromJson turns the "plan_codes" string array into plans, mapping known codes to the
 * built-in constants and wrapping any other code in a plan with no price or duration.
 * plansFromJsonArray parses full plan objects, choosing the price that matches the currency in the
 * SDK's settings. Equality and hashing use only the code, so a parsed plan and a built-in plan
 * with the same code are interchangeable in sets.
 */
package com.nortadex.britera.framework.core.model.promocode;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.JsonUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.FluentIterable;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang3.StringUtils;

public final class SubscriptionPlan implements Serializable {

    private static final String ONE_MONTH_CODE = "one_month_39_rec";
    private static final String SIX_MONTHS_CODE = "six_months";
    private static final String ONE_YEAR_CODE = "one_year";

    /**
     * Built-in plans are priced in USD cents, for example 24900 cents for six months, which
     * getPriceInDollars reports as 249.0.
     */
    public static final SubscriptionPlan ONE_MONTH_PLAN = new SubscriptionPlan(ONE_MONTH_CODE, "One Month", "USD", 5900, 1);
    public static final SubscriptionPlan SIX_MONTHS_PLAN = new SubscriptionPlan(SIX_MONTHS_CODE, "6 Months", "USD", 24900, 6);
    public static final SubscriptionPlan ONE_YEAR_PLAN = new SubscriptionPlan(ONE_YEAR_CODE, "1 Year", "USD", 34900, 12);

    public static final Set<SubscriptionPlan> NONE = Collections.emptySet();
    public static final Set<SubscriptionPlan> ALL_PLANS = Collections.unmodifiableSet(new HashSet<SubscriptionPlan>() {
        {
            add(ONE_MONTH_PLAN);
            add(SIX_MONTHS_PLAN);
            add(ONE_YEAR_PLAN);
        }
    });

    /**
     * A null code becomes the empty string before the switch, so it falls to the default branch
     * instead of failing on the switch itself.
     */
    private static Optional<SubscriptionPlan> planFromCode(final String code) {
        switch (StringUtils.defaultString(code)) {
            case ONE_MONTH_CODE:
                return Optional.of(ONE_MONTH_PLAN);
            case SIX_MONTHS_CODE:
                return Optional.of(SIX_MONTHS_PLAN);
            case ONE_YEAR_CODE:
                return Optional.of(ONE_YEAR_PLAN);
            default:
                // Unknown codes still yield a plan, using the code as its name, an empty currency,
                // and zero price and months.
                return Optional.of(new SubscriptionPlan(code, code, "", 0, 0));
        }
    }

    private static Optional<SubscriptionPlan> planFromJson(final JsonObject json) {
        try {

            // Gson fills each Price by field name from an "amountInCents" and "currency" pair.
            List<Price> prices = Arrays.asList(new Gson().fromJson(json.get("amountInCentsByCurrency"), Price[].class));
            Price price = null;
            // Keeps the last entry whose currency equals the settings currency name; when none
            // matches, the price falls back to the object's own "amountInCents".
            for (Price priceTmp : prices) {
                if (priceTmp.currency.equals(Sdk.getInstance().getBriteraSettings().getCurrency().getName())) {
                    price = priceTmp;
                }
            }
            // The currency field here stores a display symbol, "CDN$" for a CAD price and "$"
            // otherwise, not a currency code.
            SubscriptionPlan plan = new SubscriptionPlan(json.get("code").getAsString(),
                    json.get("name").getAsString(),
                    price != null && price.currency.equals("CAD") ? "CDN$" : "$",
                    price != null ? price.amountInCents : json.get("amountInCents").getAsDouble() ,
                    json.get("numberOfMonths").getAsInt());
            return Optional.of(plan);

        } catch (Exception e) {
            return Optional.absent();
        }
    }

    static List<SubscriptionPlan> plansFromJson(final JsonObject json) {
        return Optional.presentInstancesAsList(
                FluentIterable.of(JsonUtils.getAsJsonArray(json, "plan_codes").or(new JsonArray()))
                        .transform(new Transformer<JsonElement, String>() {
                            @Override
                            public String transform(JsonElement input) {
                                return input.getAsString();
                            }
                        })
                        .transform(new Transformer<String, Optional<SubscriptionPlan>>() {
                            @Override
                            public Optional<SubscriptionPlan> transform(String input) {
                                return planFromCode(input);
                            }
                        })
                        .toList());
    }


    public static List<SubscriptionPlan> plansFromJsonArray(final JsonArray json) {
        return Optional.presentInstancesAsList(
                FluentIterable.of((JsonArray) json)
                        .transform(new Transformer<JsonElement, JsonObject>() {
                            @Override
                            public JsonObject transform(JsonElement input) {
                                return input.getAsJsonObject();
                            }
                        })
                        .transform(new Transformer<JsonObject, Optional<SubscriptionPlan>>() {
                            @Override
                            public Optional<SubscriptionPlan> transform(JsonObject input) {
                                return planFromJson(input);
                            }
                        })
                        .toList());
    }

    private final String code;
    private final String name;
    private final String currency;
    private final double priceInCents;
    private final int numberOfMonths;

    private SubscriptionPlan(final String code,
                             final String name,
                             final String currency,
                             final double priceInCents,
                             final int numberOfMonths) {
        // Code and name must be non-blank; planFromCode passes the code as the name, so both
        // checks apply to the same value there.
        Preconditions.checkState(StringUtils.isNotBlank(code));
        Preconditions.checkState(StringUtils.isNotBlank(name));
        this.code = code;
        this.name = name;
        this.currency = currency;
        this.priceInCents = priceInCents;
        this.numberOfMonths = numberOfMonths;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getPriceInCents() {
        return priceInCents;
    }

    public double getPriceInDollars() {
        // Plain double division, so 5900 cents gives 59.0.
        return priceInCents / 100;
    }

    public int getNumberOfMonths() {
        return numberOfMonths;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return code;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubscriptionPlan that = (SubscriptionPlan) o;

        // Only the code decides equality, matching hashCode below; name, price and months are
        // ignored.
        return code.equals(that.code);

    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
