/*
 * Lists relative endpoint paths the SDK uses for signup, calls, providers, plans, coupons,
 * subscriptions and tax, plus a smaller set of paths to retry on failure.
 */
package com.nortadex.britera.framework.core;

import java.util.HashSet;
import java.util.Set;

public interface SdkEndpoints {
    String EMAIL_VALIDATION = "users/validate_email";
    String PATIENT_SIGNUP = "patient/signup";
    String PATIENT_REQUEST_CALL = "call/request";
    String PATIENT_GET_PROVIDERS = "providers";
    String PATIENT_END_CALL = "patient/call/end";
    String PATIENT_SUBMIT_FEEDBACK = "patient/call/feedback";
    String PATIENT_POINT_OF_SALE = "patient/point-of-sale";
    String PATIENT_AUTHENTICATE = "patient/authenticate";
    String SUBSCRIPTION_PLANS = "plans";
    String COUPON_INFO = "coupon/info";
    String PATIENT_SUBSCRIBE = "patient/subscriptions";
    String GET_TAX_RATE = "tax";

    /**
     * Has the same value as the patient validate-email constant. SdkUserRepository sends it to the
     * SlsV1 service, not SdkV1.
     */
    String SLS_V1_VALIDATE_EMAIL_ENDPOINT = "validate-email";

    /**
     * Holds only two entries, both taken from PatientEndpoints: call feedback and call end. Their
     * strings equal PATIENT_SUBMIT_FEEDBACK and PATIENT_END_CALL here.
     */
    Set<String> RETRY_ON_FAIL_URLS = new HashSet<String>() {
        {
            add(PatientEndpoints.SLS_V1_PATIENT_FEEDBACK_ENDPOINT);
            add(PatientEndpoints.SLS_V1_PATIENT_END_CALL);
        }
    };
}
