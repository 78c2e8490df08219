/*
 * Holds the sign-up values gathered across screens and turns them into a SignUpEntry at the end.
 * The constructor seeds email, names and phone from BriteraUserData, using empty strings for
 * missing values, and starts the reg code, plan and payment as absent. toSignUpEntry chooses
 * between a reg-code entry built from the stored names and a plan entry built from PaymentEntity.
 * It attaches the coupon code only when isApplyDiscount finds the selected plan among the coupon's
 * plans. The setters for reg code, plan and payment turn null into absent, and the string getters
 * turn null into an empty string.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import com.nortadex.lib.pacifysdk.sdk.entity.CreditCardInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.SignUpEntry;
import com.nortadex.britera.framework.core.func.Consumer;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.promocode.CouponRegCode;
import com.nortadex.britera.framework.core.model.promocode.OrgRegCode;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

public final class SignUpDataScrap {

    private String email;

    private String firstName;

    private String lastName;

    private String phoneNumber;

    /**
     * Set from the promo code result. A CouponRegCode leads to a plan entry with card info; any
     * other RegCode leads to a reg-code entry.
     */
    private Optional<RegCode> regCode;

    private Optional<SubscriptionPlan> subscriptionPlan;

    private Optional<PaymentEntity> paymentInfo;

    /**
     * Final, so setCachedPlans refills this one list instead of replacing it.
     */
    private final List<SubscriptionPlan> cachedPlans;

    private Optional<Coupon> coupon;

    public SignUpDataScrap(BriteraUserData briteraUserData, Coupon coupon) {
        email = briteraUserData.getEmail().or(StringUtils.EMPTY);
        firstName = briteraUserData.getFirstName().or(StringUtils.EMPTY);
        lastName = briteraUserData.getLastName().or(StringUtils.EMPTY);
        this.coupon = Optional.of(coupon);
        phoneNumber = briteraUserData.getPhone().or(StringUtils.EMPTY);
        regCode = Optional.absent();
        subscriptionPlan = Optional.absent();
        paymentInfo = Optional.absent();
        cachedPlans = new ArrayList<>();
    }

    public SignUpEntry toSignUpEntry() {
        // A reg code that needs no payment (organization or gift code) signs up with the stored
        // names. Every other case takes the names from the payment entity and calls get() on the
        // selected plan and the card info, so both are expected to be present.
        if (regCode.isPresent() && !(regCode.get() instanceof CouponRegCode)) {
            SignUpEntry.SignUpBasicInfo signUpBasicInfo = new SignUpEntry.SignUpBasicInfo(
                    getEmail(),
                    getFirstName(),
                    getLastName(),
                    getPhoneNumber()
            );

            return SignUpEntry.ofOrgRegCode(signUpBasicInfo, regCode.get());
        } else {
            PaymentEntity paymentEntity = paymentInfo.or(PaymentEntity.empty());
            SignUpEntry.SignUpBasicInfo signUpBasicInfo = new SignUpEntry.SignUpBasicInfo(
                    getEmail(),
                    paymentEntity.getFirstName(),
                    paymentEntity.getLastName(),
                    getPhoneNumber()
            );

            // Example: a coupon listing plans A and B with plan B selected attaches the coupon,
            // while plan C selected builds the entry without it.
            Optional<CouponRegCode> couponRegCode = Optional.absent();
            if (regCode.isPresent() && regCode.get() instanceof CouponRegCode) {
                CouponRegCode couponRegCodeLocal = (CouponRegCode) regCode.get();
                if (isApplyDiscount()) {
                    couponRegCode = Optional.of(couponRegCodeLocal);
                }
            }

            return SignUpEntry.ofSubscriptionPlan(
                    signUpBasicInfo,
                    subscriptionPlan.get(),
                    paymentEntity.getCreditCardInfo().get(),
                    couponRegCode
            );
        }
    }

    /**
     * Compares plan codes with equals and returns true at the first coupon plan whose code matches
     * the selected plan's. It casts the reg code to CouponRegCode and calls get() on the selected
     * plan, so both must hold; toSignUpEntry calls it only after its instanceof check. Returns
     * false when no reg code is stored.
     */
    public boolean isApplyDiscount() {
        if (regCode.isAbsent()) {
            return false;
        }

        Iterable<SubscriptionPlan> plans = ((CouponRegCode) regCode.get()).getPlans();
        for (SubscriptionPlan couponPlan : plans) {
            if (couponPlan.getCode().equals(subscriptionPlan.get().getCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * setEmail, setLastName and setPhoneNumber store values as given, so these getters map null to
     * an empty string.
     */
    public String getEmail() {
        return StringUtils.defaultString(email);
    }

    public String getFirstName() {
        return StringUtils.defaultString(firstName);
    }

    public String getLastName() {
        return StringUtils.defaultString(lastName);
    }

    String getPhoneNumber() {
        return StringUtils.defaultString(phoneNumber);
    }

    public Optional<RegCode> getRegCode() {
        return regCode;
    }

    Optional<SubscriptionPlan> getSubscriptionPlan() {
        return subscriptionPlan;
    }

    Optional<PaymentEntity> getPaymentEntity() {
        return paymentInfo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The name is also copied into a present PaymentEntity, because toSignUpEntry's plan branch
     * reads names from the entity, not from this field.
     */
    public void setFirstName(final String firstName) {
        this.firstName = StringUtils.defaultString(firstName);

        SignUpDataScrap.this.getPaymentEntity().doOnPresent(new Consumer<PaymentEntity>() {
            @Override
            public void accept(PaymentEntity obj) {
                obj.setFirstName(StringUtils.defaultString(firstName));
            }
        });
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setRegCode(Optional<RegCode> regCode) {
        this.regCode = regCode != null ? regCode : Optional.<RegCode>absent();
    }

    public void setSubscriptionPlan(Optional<SubscriptionPlan> subscriptionPlan) {
        this.subscriptionPlan = subscriptionPlan != null
                ? subscriptionPlan
                : Optional.<SubscriptionPlan>absent();
    }

    /**
     * Returns a read-only view over the internal list, so later setCachedPlans calls show through
     * views handed out earlier.
     */
    List<SubscriptionPlan> getCachedPlans() {
        return ListUtils.unmodifiableList(cachedPlans);
    }

    /**
     * Clears first so the new list replaces the old contents. A null argument leaves the cache
     * empty.
     */
    void setCachedPlans(List<SubscriptionPlan> cachedPlans) {
        this.cachedPlans.clear();
        this.cachedPlans.addAll(ListUtils.emptyIfNull(cachedPlans));
    }

    void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPaymentInfo(Optional<PaymentEntity> paymentInfo) {
        this.paymentInfo = paymentInfo != null ? paymentInfo : Optional.<PaymentEntity>absent();
    }

    public Optional<Coupon> getCoupon() {
        return coupon;
    }

    public void setCoupon(Optional<Coupon> coupon) {
        this.coupon = coupon;
    }

    /**
     * Holds the names and card details entered for payment. In a plan sign-up entry, its names are
     * used in place of the stored ones.
     */
    public static final class PaymentEntity {

        private final Optional<CreditCardInfo> creditCardInfo;

        private String firstName;

        private final String lastName;

        /**
         * Used by toSignUpEntry when no payment info has been set. It has empty names and no card.
         */
        public static PaymentEntity empty() {
            return new PaymentEntity(StringUtils.EMPTY, StringUtils.EMPTY, Optional.<CreditCardInfo>absent());
        }

        /**
         * Both names go through Preconditions.checkNotNull. setFirstName can later store null,
         * which getFirstName maps to an empty string.
         */
        PaymentEntity(String firstName, String lastName, Optional<CreditCardInfo> creditCardInfo) {
            this.creditCardInfo = creditCardInfo;
            this.firstName = Preconditions.checkNotNull(firstName);
            this.lastName = Preconditions.checkNotNull(lastName);
        }

        Optional<CreditCardInfo> getCreditCardInfo() {
            return creditCardInfo;
        }

        public String getFirstName() {
            return StringUtils.defaultString(firstName);
        }

        void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return StringUtils.defaultString(lastName);
        }
    }
}
