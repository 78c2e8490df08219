/*
 * Ties each way out of a tutorial to the activity class that opens when the tutorial ends. The
 * tutorial activities read a constant from an intent extra stored under ON_FINISH_OPEN_KEY and
 * start its associated class.
 */
package io.britera.android.patient.modules.tutorial;

import androidx.appcompat.app.AppCompatActivity;

import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.modules.main.PatientMainActivity;

public enum OnTutorialFinishOpenPage {

    LoginPage(PatientLoginActivity.class),
    MainPage(PatientMainActivity.class);

    // region Constants
    private static final String TAG = OnTutorialFinishOpenPage.class.getCanonicalName();

    /**
     * The key is prefixed with the enum's canonical class name, so it differs from extra keys
     * built the same way in other classes.
     */
    public static final String ON_FINISH_OPEN_KEY = TAG + ".ON_FINISH_OPEN_KEY";
    // endregion

    private final Class<? extends AppCompatActivity> associatedActivityClass;

    OnTutorialFinishOpenPage(Class<? extends AppCompatActivity> associatedActivityClass) {
        this.associatedActivityClass = associatedActivityClass;
    }

    public Class<? extends AppCompatActivity> getAssociatedActivityClass() {
        return associatedActivityClass;
    }
}
