/*
 * Runs the call flows behind the main screen: confirmation dialogs for the nurse line, a
 * provider's phone line and video calls, which then hand off to TelephonyCallCoordinator or
 * VideoCallCoordinator. The caller's CompositeDisposable is given to VideoCallCoordinator and also
 * collects the telephony calls' disposables, so disposing it cancels that work. A video call
 * starts only after an online check, a login check and a camera and microphone permission check.
 * Its start and end are forwarded to AvDialerDelegate, and a failed end becomes an alert or toast
 * in handleErrorDuringAvCall. The host calls onStart from its own start so the telephony
 * coordinator sees it.
 */
package io.britera.android.patient.modules.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiRubyV3Exception;
import com.nortadex.britera.framework.core.api.rest.exception.RequestTimeoutException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.BriteraErrorCode;
import com.nortadex.britera.framework.core.calls.video.VideoCallCoordinator;
import com.nortadex.britera.framework.core.calls.video.VideoCallPermissionsChecker;
import com.nortadex.britera.framework.core.calls.video.entity.VideoCallSettings;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.TimeInterval;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.analytics.FabricAnalyticsKit;
import io.britera.android.patient.model.PatientUserSession;
import io.reactivex.disposables.CompositeDisposable;

import org.apache.commons.lang3.StringUtils;

final class AvDialer {

    /**
     * Passed as the timeout in every VideoCallSettings this class builds, which is three minutes.
     */
    private static final TimeInterval CALL_CONSIDERED_AS_MISSED_AFTER_TIMEOUT = TimeInterval.ofMinutes(3);

    private AvDialerDelegate avDialerDelegate;
    private final PatientApp appInstance;
    private final Activity activity;
    private final UIRouter uiRouter;
    private final CompositeDisposable disposableBag;
    private VideoCallCoordinator videoCallCoordinator;
    private final TelephonyCallCoordinator telephonyCallCoordinator;
    private final NetworkStatusManager networkStatusManager;
    private LanguageManager languageManager;
    private final PatientUserSession userSession;

    /**
     * Reads the session, language and network managers from the app and builds both coordinators.
     * The delegate goes to TelephonyCallCoordinator directly, while video results reach it through
     * the callbacks set up in checkPermissionsAndStartVideoCall.
     */
    AvDialer(PatientApp app, Activity activity, UIRouter uiRouter, CompositeDisposable disposableBag, AvDialerDelegate avDialerDelegate) {

        this.appInstance = app;
        this.activity = activity;
        this.uiRouter = uiRouter;
        this.disposableBag = disposableBag;
        this.avDialerDelegate = avDialerDelegate;

        BriteraAppearance appearance = PatientApp.getScreenAppearance();
        userSession = app.getUserSession();
        languageManager = app.getLanguageManager();
        networkStatusManager = app.getNetworkStatusManager();
        videoCallCoordinator = new VideoCallCoordinator(app, appearance, userSession, languageManager, app.getHttpClient(), networkStatusManager, disposableBag);
        telephonyCallCoordinator = new TelephonyCallCoordinator(app, activity, uiRouter, appearance, avDialerDelegate);
    }

    void onStart(){
        telephonyCallCoordinator.onActivityStart();
    }

    /**
     * On Call, a null role is passed, and startTelephonyCall takes null as the nurse line.
     */
    void initiateNurseLineCall(){

        uiRouter.showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
            public Dialog call(AlertDialog.Builder builder) {
                return builder
                        .setTitle(languageManager.getLocalizedString(R.string.nurse_dialog_title))
                        .setMessage(languageManager.getLocalizedString(R.string.britera_will_connect))
                        .setPositiveButton(languageManager.getLocalizedString(R.string.call_button_title), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startTelephonyCall(null);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(languageManager.getLocalizedString(R.string.cancel_button_title), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }
        });
    }

    void initiatePhoneLineCall(final User.ProviderRole providerRole, LanguageManager.SupportedLanguage language){
        // Only the Spanish patient language picks the Spanish title; every other language gets
        // English. The regex "\\\\n" matches a literal backslash followed by n, not a newline, so
        // a stored title "Care\nTeam" written with those two characters becomes "CareTeam". The
        // result is then joined by a space to the localized audio-only label.
        String title = language.equals(LanguageManager.PatientSupportedLanguage.Spanish)
                ? providerRole.getTitleEs().replaceAll("\\\\n", "")
                : providerRole.getTitleEn().replaceAll("\\\\n", "");
        final String dialogTitle = title + " " + languageManager.getLocalizedString(R.string.audio_only);

        uiRouter.showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
            public Dialog call(AlertDialog.Builder builder) {
                return builder
                        .setTitle(dialogTitle)
                        .setMessage(languageManager.getLocalizedString(R.string.initiate_a_call))
                        .setPositiveButton(languageManager.getLocalizedString(R.string.call_button_title), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startTelephonyCall(providerRole);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(languageManager.getLocalizedString(R.string.cancel_button_title), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }
        });
    }

    void initiateVideoCall(final User.ProviderRole providerRole, final LanguageManager.SupportedLanguage onLanguage) {

        // Connectivity is checked first, so without a connection no confirmation dialog appears
        // and only the sorry alert is shown.
        if (!networkStatusManager.isOnline()) {
            uiRouter.showAlert(appInstance.getString(R.string.sorry),
                    appInstance.getString(R.string.you_need_to_be_connected_to_internet),
                    Action.EMPTY);
        } else {
            uiRouter.showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
                public Dialog call(AlertDialog.Builder alertDialogBuilder) {
                    return alertDialogBuilder
                            .setTitle(getTitleForStartVideoCallDialog(providerRole, onLanguage))
                            .setMessage(languageManager.getLocalizedString(R.string.initiate_a_call))
                            .setPositiveButton(languageManager.getLocalizedString(R.string.call_button_title), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The confirmation is dismissed before the permission flow
                                    // starts, so its dialogs do not open on top of it.
                                    dialog.dismiss();
                                    checkPermissionsAndStartVideoCall(providerRole, onLanguage);
                                }
                            })
                            .setNegativeButton(languageManager.getLocalizedString(R.string.cancel_button_title), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                }
            });
        }
    }

    private String getTitleForStartVideoCallDialog(User.ProviderRole role, LanguageManager.SupportedLanguage language) {
        // Starts empty, so a role type other than Diet, Lact or Custom yields a dialog with an
        // empty title.
        String dialogTitle = "";
        User.UserRoleType userRoleType = User.UserRoleType.fromId(role.getId());
        switch (userRoleType) {
            case Diet:
                dialogTitle = appInstance.getString(R.string.pediatric_nutritionist);
                break;
            case Lact:
                dialogTitle = appInstance.getString(R.string.lactation_consultant);
                break;
            case Custom:
                // Custom roles use their own title in the chosen language, without the backslash-n
                // stripping done for phone lines.
                dialogTitle = language.equals(LanguageManager.PatientSupportedLanguage.Spanish)
                        ? role.getTitleEs() : role.getTitleEn();
                break;
        }
        return dialogTitle;
    }

    private void startTelephonyCall(User.ProviderRole providerRole) {
        // Recorded before branching, so the flag is set even when a custom role has no phone
        // number and no call starts.
        FabricAnalyticsKit.instance.setUserCalled(true);
        // A null role selects the nurse line. A role whose phone number is null or empty fails
        // isNotEmpty and starts nothing. Each started call's Disposable joins the shared bag.
        if (providerRole == null) {
            disposableBag.add(telephonyCallCoordinator.initiateTelephonyCallWithNursewise());

        } else if (StringUtils.isNotEmpty(providerRole.getPhoneNumber())) {
            disposableBag.add(telephonyCallCoordinator.initiateTelephonyCallWithCustomPhoneRole(providerRole));
        }
    }

    private void checkPermissionsAndStartVideoCall(final User.ProviderRole providerRole,
                                                             final LanguageManager.SupportedLanguage onLanguage) {
        // When the user is not logged in, the check has already shown the sign-in error, and the
        // analytics flag is left untouched.
        if (!checkVideoCallPreconditions()) {
            return;
        }
        FabricAnalyticsKit.instance.setUserCalled(true);
        // The first Action runs when the permissions are granted and starts the call; the second
        // runs when they are refused.
        new VideoCallPermissionsChecker(activity).checkRequiredPermissions(
                new Action() {
                    @Override
                    public void run() {

                        // Role and language are the ones chosen when the confirmation dialog was
                        // built.
                        VideoCallSettings newVideoCallSettings = new VideoCallSettings(providerRole, onLanguage,
                                CALL_CONSIDERED_AS_MISSED_AFTER_TIMEOUT, "1.7.7(308)");

                        videoCallCoordinator.startVideoCall(newVideoCallSettings, new VideoCallCoordinator.VideoCallDelegate() {
                            @Override
                            public void onCallStarted() {
                                avDialerDelegate.onVideoCallStarted();
                            }

                            @Override
                            public void onCallCompleted(Optional<? extends Throwable> error) {
                                // The delegate is told first, on every completion, including an
                                // empty Optional for a clean end; only then is any error shown.
                                avDialerDelegate.onVideoCallCompleted(error);
                                handleErrorDuringAvCall(error);
                            }
                        });
                    }
                },
                new Action() {
                    @Override
                    public void run() {
                        // Built directly on the activity. Grant opens this app's system details
                        // page, where camera and microphone can be enabled; OK only closes the
                        // dialog.
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.warning)
                                .setMessage(R.string.camera_and_mic_permission_are_required)

                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                                        activity.startActivity(i);
                                    }
                                }).create().show();
                    }
                }
        );
    }

    /**
     * Login is the only precondition; on failure it shows the sign-in error and returns false so
     * the caller stops.
     */
    private boolean checkVideoCallPreconditions() {
        if (!userSession.isLoggedIn()) {
            uiRouter.showErrorAlert(appInstance.getString(R.string.please_sign_in_title), Action.EMPTY);
            return false;
        }
        return true;
    }

    /**
     * An empty Optional means the call ended without error, and nothing is shown. Checks run in
     * order. An expired token gives a sign-in prompt and a disabled account gives an alert, and
     * each of these returns early. Expired membership shows nothing. Any other Britera error is
     * toasted with its message. Timeouts get a connection toast, and all other throwables are
     * ignored.
     */
    private void handleErrorDuringAvCall(Optional<? extends Throwable> errorOptional) {
        if (errorOptional.isPresent()) {
            Throwable error = errorOptional.get();

            if (BriteraApiException.isBriteraError(error)) {
                BriteraApiException briteraApiException = BriteraApiException.as(error).get();

                boolean isAuthTokenExpired = BriteraApiRubyV3Exception.isOfErrorCode(
                        briteraApiException, BriteraErrorCode.AuthTokenMalformedOrExpired);
                // Any one of the three membership codes counts as expired, which later suppresses
                // the toast.
                boolean isMembershipExpired = BriteraApiRubyV3Exception.isOfErrorCode(
                        briteraApiException, BriteraErrorCode.MembershipExpiredNew) ||
                        BriteraApiRubyV3Exception.isOfErrorCode(
                                briteraApiException, BriteraErrorCode.MembershipExpired) ||
                        BriteraApiRubyV3Exception.isOfErrorCode(
                                briteraApiException, BriteraErrorCode.MembershipExpiredSLS2);

                if (isAuthTokenExpired) {
                    uiRouter.showErrorAlert(appInstance.getString(R.string.please_sign_in_title), Action.EMPTY);
                    return;
                } else {

                    boolean isUserDisabledByAdmin = BriteraApiRubyV3Exception.isOfErrorCode(
                            briteraApiException, BriteraErrorCode.UserDisabledByAdmin);

                    if (isUserDisabledByAdmin) {
                        String disabledAccountErrorMessage = appInstance.getString(R.string.user_is_deactivated);
                        uiRouter.showAlert("Sorry", disabledAccountErrorMessage, Action.EMPTY);
                        return;
                    }
                }

                if (!isMembershipExpired) {
                    uiRouter.showToast(briteraApiException.getMessage());
                }
            } else if (error instanceof RequestTimeoutException) {
                uiRouter.showToast(activity.getString(R.string.could_not_connect_server));
            }
        }
    }
}
