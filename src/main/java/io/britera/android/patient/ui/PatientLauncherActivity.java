package io.britera.android.patient.ui;

import android.app.Activity;
import android.os.Bundle;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.modules.main.PatientMainActivity;
import io.britera.android.patient.modules.tutorial.OnTutorialFinishOpenPage;
import io.britera.android.patient.modules.tutorial.PatientVideoTutorialActivity;
import io.britera.android.patient.preferences.AppPreferences;

/**
 * This activity is a launcher of the app with no visible UI.
 * From here check whether the app is launched first for each installation and if it's true start to show PatientVideoTutorialActivity.
 * If the app has been already launched before the time navigate to PatientLoginActivity or PatientMainActivity
 * if there is any logged user in UserSession.hasActiveUser().
 */
public final class PatientLauncherActivity extends Activity {

    /**
     * The key is derived from the canonical class name, so renaming or moving this class changes
     * its value.
     */
    private static final String TAG = PatientLauncherActivity.class.getCanonicalName();
    public static final String NOT_FIRST_LAUNCH_KEY = TAG + ".NOT_FIRST_LAUNCH_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both migrations run, in this order, before any preference is read, so the first-launch
        // flag and the session see migrated data.
        PatientApp.getInstance().getPreferencesMigration().startMigrationIfNecessary();
        PatientApp.getInstance().getPreferencesMigration2().startMigrationIfNecessary();
        AppPreferences appPrefs = PatientApp.getAppPrefs();
        if (appPrefs.getIsNotFirstLaunch()) {
            if (PatientApp.getInstance().getUserSession().hasActiveUser()) {
                // The launcher finishes in every branch, so Back from the next screen never
                // returns here.
                finish();
                PatientMainActivity.start(this);
            } else {
                finish();
                PatientLoginActivity.start(this);
            }
        } else {
            // Saved before the tutorial starts, so it shows only once even if the user leaves it
            // midway.
            appPrefs.saveIsNotFirstLaunch(true);
            finish();
            PatientVideoTutorialActivity.start(this, OnTutorialFinishOpenPage.LoginPage);
        }
        
    }
}
