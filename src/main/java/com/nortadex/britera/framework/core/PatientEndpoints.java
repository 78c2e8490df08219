/*
 * Collects relative endpoint paths for patient, user and session requests as string constants. It
 * also holds a set of those paths whose requests are to be retried when they fail. None of the
 * paths has a leading slash.
 */
package com.nortadex.britera.framework.core;

import java.util.HashSet;
import java.util.Set;

public interface PatientEndpoints {
    String SLS_V1_CREATE_NEW_PATIENT_ENDPOINT = "patient/create";
    String SLS_V1_VALIDATE_EMAIL_ENDPOINT = "validate-email";
    String SLS_V1_PATIENT_FEEDBACK_ENDPOINT = "patient/call/feedback";
    String SLS_V1_PATIENT_END_CALL = "patient/call/end";
    String SLS_V1_PATIENT_FEEDBACK_PHONE_CALL = "patient/phone-call/feedback";
    String SLS_V1_PATIENT_END_PHONE_CALL = "patient/phone-call/end";
    String SLS_V1_PATIENT_CREATE_PHONE_CALL = "patient/phone-call";
    String SLS_V2_GET_USER_ENDPOINT = "user/user";
    String SLS_V2_NEW_SESSION_ENDPOINT = "user/new-session";
    String SLS_V2_USER_SIGN_OUT = "user/sign_out";
    String SLS_V2_NURSEWISE_CALL_ENDPOINT = "patient/nurse/create";
    String SLS_V2_NURSEWISE_FEEDBACK_ENDPOINT = "patient/nurse/feedback";
    String SLS_V2_PATIENT_SUBSCRIBE = "patient/subscriptions";
    String SLS_V2_LOG_FILES_REPORT_ENDPOINT = "log-file-upload";
    /**
     * This is the only path here that ends in a slash, so anything appended to it becomes a
     * separate path segment.
     */
    String SLS_V1_PROMO_CODE_INFO_ENDPOINT = "coupons/";
    String SLS_V2_RESET_PASSWORD_ENDPOINT = "user/reset/password";
    String SLS_V2_MOBILE_APP_VERSION = "mobile-app-version";

    /**
     * Built as an anonymous HashSet subclass whose instance initializer adds six entries: call
     * feedback, call end, phone-call feedback, phone-call end, nurse call create and nurse
     * feedback. Creation, session, sign-out and subscription paths are not in it. As an interface
     * field the reference is static and final, but the set itself can still be changed.
     */
    Set<String> RETRY_REQUESTS_ON_FAIL_FOR_URLS = new HashSet<String>() {
        {
            add(PatientEndpoints.SLS_V1_PATIENT_FEEDBACK_ENDPOINT);
            add(PatientEndpoints.SLS_V1_PATIENT_END_CALL);
            add(PatientEndpoints.SLS_V2_NURSEWISE_FEEDBACK_ENDPOINT);
            add(PatientEndpoints.SLS_V2_NURSEWISE_CALL_ENDPOINT);
            add(PatientEndpoints.SLS_V1_PATIENT_FEEDBACK_PHONE_CALL);
            add(PatientEndpoints.SLS_V1_PATIENT_END_PHONE_CALL);
        }
    };
}
