package com.nortadex.lib.pacifysdk.sdk.manager.analytics;

/**
 * The sign-up steps the SDK reports while a new user signs up.
 */
public enum BriteraAnalyticsEvent {
    SdkSignUpIntroVisited,
    SdkSignUpBasicInfoVisited,
    SdkSignUpRegCodeVisited,
    SdkSignUpPlansVisited,
    SdkSignUpPaymentVisited,
    SdkSignUpWithPaymentCompleted,
    SdkSignUpWithoutPaymentCompleted;

    /**
     * The event type sent to the analytics service: the constant's name.
     */
    public String getType() {
        return name();
    }
}
