/*
 * Collects a subscription request from the plan, card and sign-up code page entities, plus the
 * current session's auth token. The Gson output names are set by @SerializedName. All values are
 * read once, in the constructor. If the session has no active user, every field stays null.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.model.promocode.RegCode;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.modules.registration.CreateCreditCardFragment;
import io.britera.android.patient.modules.registration.CreatePaymentPlanFragment;
import io.britera.android.patient.modules.registration.CreateSignUpCodeFragment;

import java.util.HashMap;
import java.util.Map;

public class SubscribePatientRequestBody {

    @SerializedName("planCode")
    private String subscriptionPlan;

    @SerializedName("authenticityToken")
    private String token;

    @SerializedName("cc")
    private Map<String, String> paymentInfo;

    @SerializedName("couponCode")
    private String couponCode;

    public SubscribePatientRequestBody(CreatePaymentPlanFragment.PageInfoEntity planFragment,
                                       CreateCreditCardFragment.PageInfoEntity creditCardFragment,
                                       CreateSignUpCodeFragment.PageInfoEntity signUpCodeFragment) {
        PatientUserSession patientUserSession = PatientApp.getInstance().getUserSession();
        // The active-user check guards both the getUser().get() call and the later read of the
        // user's auth token.
        if (patientUserSession.hasActiveUser()) {
            User user = patientUserSession.getUser().get();
            // A missing plan leaves planCode null instead of failing.
            subscriptionPlan = planFragment.getSubscriptionPlan() != null ? planFragment.getSubscriptionPlan().getCode() : null;
            // The card map is built only when a card number exists; otherwise cc stays null. The
            // double-brace form creates an anonymous HashMap subclass whose initializer reads the
            // captured creditCardFragment.
            if (null != creditCardFragment.getCreditCardNumber()) {
                paymentInfo = new HashMap<String, String>() {{
                    put("number", creditCardFragment.getCreditCardNumber());
                    put("month", creditCardFragment.getCreditCardExpirationMonth());
                    put("year", creditCardFragment.getCreditCardExpirationYear());
                    put("cvv", creditCardFragment.getCreditCardCvv());
                    put("zip", creditCardFragment.getCreditCardZip());
                }};
            }
            // orNull turns an absent sign-up code into null, so couponCode is set only when a code
            // was entered.
            RegCode regCode = signUpCodeFragment.getSignUpCode().orNull();
            if (regCode != null) {
                couponCode = regCode.getCoupon().toString();
            }
            //noinspection ConstantConditions
            token = user.getAuthToken().get().toString();
        }
    }
}
