/*
 * Builds an organization registration code from JSON, requiring an organization name and an
 * integer "code_subtype" that maps to one of the OrgCodeType values. A discount is parsed for
 * every subtype but is mandatory only for the Discount subtype; any discount that parsed is kept
 * and used by applyDiscount whatever the subtype. Payment and free-forever answers come from the
 * subtype and from the separate "free_forever" flag.
 */
package com.nortadex.britera.framework.core.model.promocode;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.JsonUtils;

import java.util.List;

public final class OrgRegCode extends RegCode {

    public enum OrgCodeType {

        Unknown(0),
        InfoOnly(1),
        FreeForever(2),
        Discount(3),
        Sdk(4),
        ;

        private final int index;

        OrgCodeType(final int index) {
            this.index = index;
        }

        /**
         * Matches the numeric index rather than the ordinal, so only 0 to 4 resolve; for example 3
         * gives Discount and 7 gives absent.
         */
        public static Optional<OrgCodeType> fromCodeSubtype(int codeSubtype) {
            for (OrgCodeType value : values()) {
                if (value.index == codeSubtype){
                    return Optional.of(value);
                }
            }

            return Optional.absent();
        }
    }

    static Optional<OrgRegCode> fromJson(final Coupon coupon, final JsonObject json) {
        Optional<String> orgName = JsonUtils.getAsString(json, "org_name");
        Optional<Integer> rawCodeSubtype = JsonUtils.getAsInt(json, "code_subtype");
        // Read before the checks but optional; an absent flag makes isFreeForever return false.
        Optional<Boolean> freeForever = JsonUtils.getAsBoolean(json, "free_forever");
        if (orgName.isAbsent() || rawCodeSubtype.isAbsent()) {
            return Optional.absent();
        }

        Optional<OrgCodeType> orgCodeType = OrgCodeType.fromCodeSubtype(rawCodeSubtype.get());
        if (orgCodeType.isAbsent()) {
            return Optional.absent();
        }
        // check for discount in case of discount type
        Optional<Discount> discount = Discount.fromJson(json);
        // A Discount subtype without valid discount fields rejects the whole code rather than
        // producing a code that cannot discount.
        if (orgCodeType.get() == OrgCodeType.Discount && discount.isAbsent()) {
            return Optional.absent();
        }

        // Optional and stored as given; nothing in this class reads it apart from the getter.
        Optional<Integer> numberOfMonths = JsonUtils.getAsInt(json, "number_of_months");
        return Optional.of(new OrgRegCode(coupon, RegCodeType.Organization, SubscriptionPlan.plansFromJson(json),
                orgName.or(""), orgCodeType.get(), discount, numberOfMonths, freeForever));
    }

    private final Optional<Discount> discount;
    private final OrgCodeType orgCodeType;
    private final String orgName;
    private final Optional<Integer> numberOfMonths;
    private final Optional<Boolean> freeForever;

    private OrgRegCode(final Coupon coupon,
                       final RegCodeType regCodeType,
                       final List<SubscriptionPlan> subscriptionPlans,
                       final String orgName,
                       final OrgCodeType orgCodeType,
                       final Optional<Discount> discount,
                       final Optional<Integer> numberOfMonths,
                       final Optional<Boolean> freeForever) {
        super(coupon, regCodeType, subscriptionPlans);
        this.discount = discount;
        this.orgCodeType = orgCodeType;
        this.orgName = orgName;
        this.numberOfMonths = numberOfMonths;
        this.freeForever = freeForever;
    }

    @Override
    public boolean isDiscount() {
        return orgCodeType == OrgCodeType.Discount;
    }

    @Override
    public boolean needsPayment() {
        // FreeForever and Sdk skip payment; Unknown, InfoOnly and Discount still need it.
        return orgCodeType != OrgCodeType.FreeForever && orgCodeType != OrgCodeType.Sdk;
    }

    @Override
    public double applyDiscount(final double price) {
        // Falls back to the unchanged price when no discount parsed, so a code with no discount
        // returns its input.
        return discount.map(new Function1<Discount, Double>() {
            @Override
            public Double call(Discount arg) {
                return arg.applyDiscount(price);
            }
        }).or(price);
    }

    public String getOrgName() {
        return orgName;
    }

    public OrgCodeType getOrgCodeType() {
        return orgCodeType;
    }

    public Optional<Discount> getDiscount() {
        return discount;
    }

    public Optional<Integer> getNumberOfMonths() {
        return numberOfMonths;
    }

    public boolean isFreeForever() {
        // True only when the flag was present and true; this is independent of the FreeForever
        // subtype.
        return freeForever.isPresent() && freeForever.get();
    }
}
