/*
 * Builds the flat key/value map for a sign-up request by merging the user's basic details with one
 * subscription variant. The only way to get an instance is one of the three static factories. They
 * pair a SignUpBasicInfo with an org registration code, with a paid plan plus card and optional
 * coupon, or with a caller-supplied SignUpSubscriptionInfo.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.func.Consumer;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Currency;
import com.nortadex.britera.framework.core.model.promocode.CouponRegCode;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Encapsulates sign-up data.
 */
public final class SignUpEntry {

    public static final class SignUpBasicInfo {

        private final String email;
        private final String firstName;
        private final String lastName;
        private final String phoneNumber;

        /**
         * All four values must be non-null. An empty or blank last name is accepted and is dropped
         * from the map later.
         */
        public SignUpBasicInfo(String email, String firstName, String lastName, String phoneNumber) {
            this.email = Preconditions.checkNotNull(email);
            this.firstName = Preconditions.checkNotNull(firstName);
            this.lastName = Preconditions.checkNotNull(lastName);
            this.phoneNumber = Preconditions.checkNotNull(phoneNumber);
        }

        /**
         * lastName is left out when it is empty or whitespace only. The other three are always
         * put, and the phone number goes under the key phone.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("email", email);
            map.put("firstName", firstName);
            map.put("phone", phoneNumber);
            if (StringUtils.isNotBlank(lastName)) {
                map.put("lastName", lastName);
            }
            return map;
        }
    }

    public interface SignUpSubscriptionInfo {
        Map<String, Object> toMap();
    }

    private final SignUpBasicInfo basicInfo;
    private final SignUpSubscriptionInfo subscriptionInfo;

    /**
     * Sign-up variant that sends only the registration code's coupon, as a string under
     * couponCode.
     */
    private static final class OrgRegCodeSubscription implements SignUpSubscriptionInfo {

        private final RegCode regCode;
        OrgRegCodeSubscription(RegCode regCode) {
            this.regCode = Preconditions.checkNotNull(regCode);
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("couponCode", regCode.getCoupon().toString());
            return map;
        }
    }

    private static final class SubscriptionPlanSubscription implements SignUpSubscriptionInfo {

        private final SubscriptionPlan subscriptionPlan;
        private final CreditCardInfo creditCardInfo;
        /**
         * Not null-checked. Passing null instead of an absent Optional makes toMap throw when it
         * calls isPresent.
         */
        private final Optional<CouponRegCode> couponRegCode;

        private SubscriptionPlanSubscription(SubscriptionPlan subscriptionPlan,
                                             CreditCardInfo creditCardInfo,
                                             Optional<CouponRegCode> couponRegCode) {
            this.subscriptionPlan = Preconditions.checkNotNull(subscriptionPlan);
            this.creditCardInfo = Preconditions.checkNotNull(creditCardInfo);
            this.couponRegCode = couponRegCode;
        }

        @Override
        public Map<String, Object> toMap() {
            final Map<String, Object> res = new HashMap<>();
            res.put("planCode", subscriptionPlan.getCode());
            res.put("cc", creditCardInfo.toMap());
            // couponCode is added only when a coupon was given and its asString value is present.
            // Otherwise the key is absent from the map.
            if (couponRegCode.isPresent()) {
                couponRegCode.get().getCoupon().asString().doOnPresent(new Consumer<String>() {
                    @Override
                    public void accept(String couponCode) {
                        res.put("couponCode", couponCode);
                    }
                });
            }
            // Country comes from the SDK-wide currency read at call time, not from this entry. CAD
            // gives CA, and any other currency gives US.
            res.put("country", Sdk.getInstance().getCurrency().equals(Currency.CAD) ? "CA" : "US");
            return res;
        }
    }

    /**
     * Lets a caller plug in its own SignUpSubscriptionInfo, whose map is merged after the basic
     * info.
     */
    public static SignUpEntry ofSignUpSubscrionInfo(SignUpBasicInfo signUpBasicInfo, SignUpSubscriptionInfo signUpSubscriptionInfo) {
        return new SignUpEntry(signUpBasicInfo, signUpSubscriptionInfo);
    }

    public static SignUpEntry ofOrgRegCode(SignUpBasicInfo signUpBasicInfo, RegCode regCode) {
        return new SignUpEntry(signUpBasicInfo, new OrgRegCodeSubscription(regCode));
    }

    public static SignUpEntry ofSubscriptionPlan(
            SignUpBasicInfo signUpBasicInfo,
            SubscriptionPlan subscriptionPlan,
            CreditCardInfo creditCardInfo,
            Optional<CouponRegCode> couponRegCode) {
        return new SignUpEntry(signUpBasicInfo, new SubscriptionPlanSubscription(subscriptionPlan, creditCardInfo, couponRegCode));
    }

    /**
     * Private, so instances come only from the factories above. Both parts must be non-null.
     */
    private SignUpEntry(
            SignUpBasicInfo basicInfo,
            SignUpSubscriptionInfo subscriptionInfo
    ) {
        this.basicInfo = Preconditions.checkNotNull(basicInfo);
        this.subscriptionInfo = Preconditions.checkNotNull(subscriptionInfo);
    }

    public Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        map.putAll(basicInfo.toMap());
        // Merged after the basic info, so on a shared key the subscription's value overwrites the
        // basic one.
        map.putAll(subscriptionInfo.toMap());
        return map;
    }
}
