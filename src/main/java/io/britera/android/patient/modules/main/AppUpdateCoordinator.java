/*
 * Shows an in-app prompt when a newer app version is reported, and sends the user to the store
 * listing. A listener built in the constructor turns each AppUpdateChecker result into an alert.
 * The caller registers it with startListeningForAppUpdates, starts a check with checkAppForUpdates
 * and unregisters it with stopListeningForAppUpdates. Two flags are shared by the click and
 * dismiss callbacks. They stop a second update alert from stacking while one is open, and they
 * keep the follow-up warning from showing twice for one dismissal.
 */
package io.britera.android.patient.modules.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;

import io.britera.android.patient.services.AppUpdateChecker;

public final class AppUpdateCoordinator {

    private final Activity activity;
    private final UIRouter uiRouter;
    private final AppUpdateChecker appUpdateChecker;

    /**
     * Created once in the constructor, so the same instance is passed to both addAppUpdateListener
     * and removeAppUpdateListener.
     */
    private AppUpdateChecker.AppUpdateListener appUpdateListener;
    /**
     * Set to true when the update alert is shown, and back to false when Update is pressed or the
     * follow-up warning is dismissed; while it is true, new update reports are dropped.
     */
    private boolean isNewerVersionDialogOnScreen = false;
    /**
     * Gates the warning. It is cleared when the warning is shown or Update is pressed, and set
     * again when the warning closes or a new update alert opens. Skip and the dismissal that
     * follows both call showDoNotSkipUpdateAlert, so only the first of the two calls shows it.
     */
    private boolean isAbleToShowDoNotSkipUpdateAlert = true;


    public AppUpdateCoordinator(Activity activity, UIRouter uiRouter, AppUpdateChecker appUpdateChecker) {
        this.activity = activity;
        this.uiRouter = uiRouter;
        this.appUpdateChecker = appUpdateChecker;

        // Captures the constructor's activity parameter, so every update alert is shown over that
        // activity.
        appUpdateListener = new AppUpdateChecker.AppUpdateListener() {
            @Override
            public void onNewAppUpdate(final AppUpdateChecker.AppUpdateEntity entity) {
                showNewerVersionAvailableAlert(
                        entity.getVersionName(),
                        entity.getReleaseNotes(),
                        entity.isForceUpdate(),
                        activity);
            }
        };
    }

    public void startListeningForAppUpdates() {
        appUpdateChecker.addAppUpdateListener(appUpdateListener);
    }

    public void stopListeningForAppUpdates() {
        appUpdateChecker.removeAppUpdateListener(appUpdateListener);
    }

    public void checkAppForUpdates() {
        appUpdateChecker.checkIsNewAppUpdateAvailable();
    }

    private void showNewerVersionAvailableAlert(final String version, final String releaseNotes, final boolean forceUpdate, final Activity activity) {
        if (!isNewerVersionDialogOnScreen) {
            isNewerVersionDialogOnScreen = true;
            // Reset here so that an Update press on an earlier alert does not suppress the warning
            // for this one.
            isAbleToShowDoNotSkipUpdateAlert = true;
            uiRouter.showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
                @Override
                public Dialog call(AlertDialog.Builder builder) {
                    AlertDialog.Builder builder1 = builder
                            .setTitle("New version available (" + version + ")")
                            .setMessage(releaseNotes)
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isNewerVersionDialogOnScreen = false;
                                    // Cleared before the dialog closes, so in the optional case
                                    // the dismiss listener's call to showDoNotSkipUpdateAlert does
                                    // nothing after Update.
                                    isAbleToShowDoNotSkipUpdateAlert = false;
                                    openAppPageInPlayMarket();
                                }
                            });

                    // Optional updates only: Skip, back or an outside tap all lead to the warning.
                    // Forced updates get neither the Skip button nor the dismiss listener.
                    if (!forceUpdate) {

                        builder1.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDoNotSkipUpdateAlert();
                            }
                        })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        showDoNotSkipUpdateAlert();
                                    }
                                });

                    }

                    AlertDialog dialog = builder1.create();
                    dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    // For a forced update, back and outside taps are ignored, so Update is the
                    // only way to close the alert.
                    if (forceUpdate) {
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    return dialog;
                }
            }, activity);

        }
    }

    private void showDoNotSkipUpdateAlert() {
        if (isAbleToShowDoNotSkipUpdateAlert) {
            isAbleToShowDoNotSkipUpdateAlert = false;
            uiRouter.showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
                @Override
                public Dialog call(AlertDialog.Builder builder) {
                    AlertDialog dialog = builder
                            .setTitle("Warning")
                            .setMessage("Please update as soon as possible, some features may no longer work correctly on the current version.")
                            .setPositiveButton("Close", null)
                            .create();

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing the warning reopens both gates, so a later update report can
                            // show a fresh alert.
                            isAbleToShowDoNotSkipUpdateAlert = true;
                            isNewerVersionDialogOnScreen = false;
                        }
                    });
                    dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    return dialog;
                }
            }, activity);
        }
    }

    private void openAppPageInPlayMarket() {
        final String packageName = activity.getPackageName();
        // The market scheme targets the store app. A null from resolveActivity means nothing on
        // the device handles it, so the web listing for the same package id is opened instead.
        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }



}
