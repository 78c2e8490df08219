/*
 * Builds the JSON body for creating a patient account from the page entities collected across the
 * registration screens. The constructor copies account, basic info, plan, pregnancy, children,
 * card and sign-up code data into Gson-annotated fields, reformatting slash dates into
 * year-month-day form. Card details go into a map only when a card number was entered, and the
 * sign-up code is sorted into gift, organization or discount fields by its type.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.britera.framework.core.DateUtils;
import com.nortadex.britera.framework.core.model.promocode.RegCode;

import io.britera.android.patient.modules.registration.AreYouPregnantFragment;
import io.britera.android.patient.modules.registration.CreateAccountFragment;
import io.britera.android.patient.modules.registration.CreateBasicInfoFragment;
import io.britera.android.patient.modules.registration.CreateCreditCardFragment;
import io.britera.android.patient.modules.registration.CreatePaymentPlanFragment;
import io.britera.android.patient.modules.registration.CreateSignUpCodeFragment;
import io.britera.android.patient.modules.registration.TellUsAboutYourChildFragment;
import io.britera.android.patient.ui.widget.AnotherChildView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateNewPatientRequestBody {

    /**
     * Display dates are expected as month/day/year separated by this delimiter.
     */
    private static final String DATE_OF_BIRTH_DELIMITER = "/";

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("dob")
    private String dob;

    @SerializedName("phone")
    private String phone;

    @SerializedName("state")
    private String state;

    @SerializedName("coupon_code")
    private String couponCode;

    @SerializedName("plan")
    private String subscriptionPlan;

    @SerializedName("share_feedback")
    private Boolean shareFeedback;

    @SerializedName("due_date")
    private String dueDate;

    @SerializedName("relatives")
    private List<CreatePatientFamilyMember> children;

    @SerializedName("payment_info")
    private Map<String, String> paymentInfo;

    @SerializedName("gift_code")
    private String giftCode;

    @SerializedName("reg_code")
    private String orgCode;

    /**
     * Splits on the slash, zero-pads a one-digit month and day and reorders as year-month-day; for
     * example "3/7/2020" yields "2020-03-07". Null input or any count of parts other than three
     * returns null. The year is kept as typed and longer parts are not trimmed.
     */
    private static String convertDisplayDateToDBDate(String displayDate) {
        if (displayDate != null && displayDate.split(DATE_OF_BIRTH_DELIMITER).length == 3) {
            String month = displayDate.split(DATE_OF_BIRTH_DELIMITER)[0];
            String day = displayDate.split(DATE_OF_BIRTH_DELIMITER)[1];
            String year = displayDate.split(DATE_OF_BIRTH_DELIMITER)[2];

            // '0' + month is a char plus a String, so this concatenates rather than adding
            // numbers.
            month = month.length() == 1 ? '0' + month : month;
            day = day.length() == 1 ? '0' + day : day;
            return year + '-' + month + '-' + day;
        }
        return null;
    }

    public CreateNewPatientRequestBody(CreateAccountFragment.PageInfoEntity accountInfoEntity,
                                       CreateSignUpCodeFragment.PageInfoEntity signUpCodeInfoEntity,
                                       CreateBasicInfoFragment.PageInfoEntity basicInfoEntity,
                                       AreYouPregnantFragment.PageInfoEntity areYouPregnectInfo,
                                       TellUsAboutYourChildFragment.PageInfoEntity tellAboutYouInfo,
                                       CreatePaymentPlanFragment.PageInfoEntity paymentPlanEntity,
                                       CreateCreditCardFragment.PageInfoEntity creditCardEntity,
                                       boolean shareFeedback) {
        this.email = accountInfoEntity.getEmail();
        this.password = accountInfoEntity.getPassword();
        this.firstName = basicInfoEntity.getFirstName();
        this.lastName = basicInfoEntity.getLastName();
        // A blank or malformed birth date is sent as null rather than causing an error.
        this.dob = convertDisplayDateToDBDate(basicInfoEntity.getDateOfBirth());
        this.phone = basicInfoEntity.getPhoneNumber();
        this.state = basicInfoEntity.getState();
        // Only the plan code is sent, or null when no plan was chosen.
        this.subscriptionPlan = (paymentPlanEntity.getSubscriptionPlan() != null) ? paymentPlanEntity.getSubscriptionPlan().getCode() : null;
        this.shareFeedback = shareFeedback;
        this.dueDate = convertDisplayDateToDBDate(areYouPregnectInfo.getBabyDueDate());
        // Starts as an empty list, so with no children relatives is sent as an empty array.
        this.children = new ArrayList<CreatePatientFamilyMember>();
        for (AnotherChildView.ChildInfo childInfo : tellAboutYouInfo.getChildrenInfo()) {
            this.children.add(CreatePatientFamilyMember.from(childInfo));
        }

        // Without a card number paymentInfo stays null, which Gson omits under its default
        // settings; with one, all five keys are added even if some values are null.
        if (creditCardEntity.getCreditCardNumber() != null) {
            this.paymentInfo = new HashMap<String, String>();
            this.paymentInfo.put("number", creditCardEntity.getCreditCardNumber());
            this.paymentInfo.put("month", creditCardEntity.getCreditCardExpirationMonth());
            this.paymentInfo.put("year", creditCardEntity.getCreditCardExpirationYear());
            this.paymentInfo.put("cvv", creditCardEntity.getCreditCardCvv());
            this.paymentInfo.put("zip", creditCardEntity.getCreditCardZip());
        }

        // An absent sign-up code leaves the gift, organization and coupon fields null.
        RegCode regCode = signUpCodeInfoEntity.getSignUpCode().orNull();
        if (regCode != null) {
            RegCode.RegCodeType regCodeType = regCode.getRegCodeType();
            String code = regCode.getCoupon().toString();
            // The checks are independent, so a discount code that is also a gift or organization
            // code fills both fields with the same string.
            if (regCodeType == RegCode.RegCodeType.Gift) {
                giftCode = code;
            }
            if (regCodeType == RegCode.RegCodeType.Organization) {
                orgCode = code;
            }
            if (regCode.isDiscount()) {
                couponCode = code;
            }
        }
    }

    /**
     * One entry of the relatives list, pairing a full name with a birth date.
     */
    private static class CreatePatientFamilyMember {
        @SerializedName("name")
        private String fullName;

        @SerializedName("dob")
        private String dob;

        static CreatePatientFamilyMember from(AnotherChildView.ChildInfo childInfo) {
            CreatePatientFamilyMember familyMember = new CreatePatientFamilyMember();

            // Joins first and last name with a single space; a null part appears as the text
            // "null".
            familyMember.fullName = childInfo.getFirstName() + " " + childInfo.getLastName();
            // A child without a birth date falls back to the current time; the formatted text then
            // goes through the same slash rule, so dob becomes null unless it has exactly three
            // slash-separated parts.
            String dob = DateUtils.formatDateOfBirth(childInfo.getDateOfBirth().or(DateUtils.nowTime()));
            familyMember.dob = convertDisplayDateToDBDate(dob);

            return familyMember;
        }

    }
}
