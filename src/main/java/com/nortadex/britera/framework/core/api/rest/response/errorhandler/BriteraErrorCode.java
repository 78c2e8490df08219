/*
 * Maps the error code strings the server sends onto named constants, with Unknown as the
 * catch-all. fromCode scans the constants in declaration order and compares their stored strings.
 * getUserDescription turns selected constants into a localized message for the end user.
 */
package com.nortadex.britera.framework.core.api.rest.response.errorhandler;

import android.content.Context;
import androidx.annotation.NonNull;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.britera.framework.core.func.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Static mapping of error codes.
 */
public enum BriteraErrorCode {
    NoRequestBody("4001"),
    InvalidRequestBody("4002"),
    NoAccessToken("4003"),
    NoProfilePictureS3Key("4004"),
    UserAlreadyExists("4005"),
    InvalidProfilePicture("4006"),
    NoRequestParameters("4007"),
    InvalidRequestParameters("4008"),
    NoAuthenticityToken("4009"),
    /**
     * Codes are kept and compared as strings, so fromCode("4010") does not match this constant;
     * only the exact text "40010" does.
     */
    InvalidAuthenticityToken("40010"),
    UserDisabledByAdmin("40033"),
    InvalidParam("101"),
    MissingParam("102"),
    UnsupportedState("103"),
    CallNotAllowed("104"),
    UnsupportedChatService("105"),
    CallNotFound("106"),
    CallWasCanceled("107"),
    CallTimedOut("108"),
    CallAlreadyAccepted("109"),
    ApiDeprecated("110"),
    @SuppressWarnings({"WeakerAccess"})
    OperationForbidden("111"),
    @SuppressWarnings({"WeakerAccess"})
    MembershipExpired("112"),
    MembershipExpiredSLS2("40089"),
    MembershipExpiredNew("1003"),
    AuthTokenMalformedOrExpired("1001"),
    NoSdkUserToken("40051"),
    NoSdkOrgApiKey("40052"),
    InvalidSdkOrgApiKey("40053"),
    InvalidSdkUserToken("40054"),
    InvalidSdkApiKeyOrToken("40055"),
    @SuppressWarnings({"WeakerAccess"})
    NoSdkUserEmail("40056"),
    @SuppressWarnings({"WeakerAccess"})
    NoSdkUserFirstName("40057"),
    @SuppressWarnings({"WeakerAccess"})
    NoSdkUserLastName("40058"),
    NoSdkUserUSState("40059"),
    NoSdkUserPhone("40060"),
    NoSdkUserZip("40061"),
    NoSdkPaymentInfo("40062"),
    SdkUserWasNotCreated("40063"),
    NoOrgSecretKey("40064"),
    NoPlanCode("40065"),
    InvalidSdkPaymentInfoPlanAndCodeProvided("40066"),
    InvalidOrgSecretKeyOrPlanCode("40067"),
    NoCouponCode("40068"),
    InvalidSdkOrgApiKeyOrCouponCode("40069"),
    ExpiredSdkUserToken("40070"),
    NonAdminUser("4011"),
    RoleAccessDenied("4031"),
    UserNotFound("4041"),
    CouponCodeNotFound("4042"),
    InternalError("5001"),
    /**
     * Unknown has a code string of its own, so fromCode returns it both for that exact string and
     * for any code not listed.
     */
    Unknown("1000000");

    private final String errorCode;

    BriteraErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Never returns null. A null or unmatched code falls through the loop to Unknown, since
     * equalsIgnoreCase is false when only one side is null.
     */
    @NonNull
    public static BriteraErrorCode fromCode(@NonNull final String errorCode) {
        for (BriteraErrorCode code : values()) {
            if (StringUtils.equalsIgnoreCase(code.errorCode, errorCode)) {
                return code;
            }
        }
        return Unknown;
    }

    /**
     * Satisfies, when we should show message to end user.
     */
    @NonNull
    public Optional<String> getUserDescription(@NonNull final Context context) {
        // Only MembershipExpired yields a message. Every other constant, including
        // MembershipExpiredSLS2 and MembershipExpiredNew, returns absent.
        switch (this) {
            case MembershipExpired: return Optional.of(context.getString(R.string.expired_membership));
            default: return Optional.absent();
        }
    }
}
