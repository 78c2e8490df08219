/*
 * Moves values left under older key names in the "PATIENT_SHARED_PREFERENCE_KEY" store, the same
 * store name AppPreferences opens, into their current places in AppPreferences, then hands over to
 * the superclass migration. Each value is read through the superclass's legacyPrefs and saved
 * through a typed AppPreferences setter only when present. Its old key is then removed whether or
 * not it existed. Because absent keys never overwrite anything, running it again after a partial
 * run leaves already migrated values untouched.
 */
package io.britera.android.patient.preferences;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.api.storage.AppDataStorageMigration;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.User;

import io.britera.android.patient.modules.login.PatientLoginActivity;

public class PreferencesMigration2 extends AppDataStorageMigration {

    private static final String LEGACY_PREFERENCE_KEY = "PATIENT_SHARED_PREFERENCE_KEY";
    public static final String LEGACY_GCM_TOKEN_KEY = "GCM_TOKEN";
    /**
     * Full class-qualified key strings, unlike the short keys AppPreferences now uses for the same
     * values.
     */
    public static final String LEGACY_USER_KEY = "io.britera.android.patient.model.PatientUserSession.PERSISTED_USER_KEY";
    public static final String LEGACY_AT_LEAST_ONCE_LOGGED_IN_KEY = "io.britera.android.patient.model.PatientUserSession.AT_LEAST_ONCE_LOGGED_IN_KEY";
    public static final String LEGACY_NOT_FIRST_LAUNCH_KEY = "io.britera.android.patient.ui.PatientLauncherActivity.NOT_FIRST_LAUNCH_KEY";
    public static final String LEGACY_PATIENT_LOGIN_PAGE_STATE_TAG = "PatientLoginActivity";
    /**
     * Composed keys, for example "PatientLoginActivity.REMEMBER_ME_KEY", which are read as fields
     * inside the JSON object stored under LEGACY_PATIENT_LOGIN_PAGE_STATE_KEY, not as top-level
     * entries.
     */
    private static final String LEGACY_REMEMBER_ME_KEY = LEGACY_PATIENT_LOGIN_PAGE_STATE_TAG + ".REMEMBER_ME_KEY";
    private static final String LEGACY_EMAIL_KEY = LEGACY_PATIENT_LOGIN_PAGE_STATE_TAG + ".EMAIL_KEY";
    public static final String LEGACY_PATIENT_LOGIN_PAGE_STATE_KEY = LEGACY_PATIENT_LOGIN_PAGE_STATE_TAG + ".PERSISTED_PAGE_STATE_KEY";

    private static final String TAG = "PreferencesMigration2";

    /**
     * Typed reference to the same object handed to the superclass, kept for the named setters used
     * below.
     */
    private AppPreferences appPrefs;

    public PreferencesMigration2(Context context, AppPreferences appPrefs, Gson gson) {
        super(context, LEGACY_PREFERENCE_KEY, appPrefs, gson);
        this.appPrefs = appPrefs;
    }

    @Override
    public void startMigrationIfNecessary() {
        if (isMigrationCompleted()) {
            return;
        }

        // GCMToken
        Optional<String> gcmToken = legacyPrefs.getString(LEGACY_GCM_TOKEN_KEY);
        if (gcmToken.isPresent()) {
            appPrefs.saveGCMToken(gcmToken.get());
        }
        // Removed even when absent, so the old key is gone after this step in every case.
        legacyPrefs.remove(LEGACY_GCM_TOKEN_KEY);

        // User session
        Optional<User> user = legacyPrefs.getJsonObject(LEGACY_USER_KEY)
                .flatMap(new Function1<JsonObject, Optional<User>>() {
                    @Override
                    public Optional<User> call(final JsonObject jsonObject) {
                        return Optional.of(gson.fromJson(jsonObject, User.class));
                    }
                });
        if (user.isPresent()) {
            // Re-serializes the user with the same Gson into the current user entry through
            // AppPreferences.saveUser.
            appPrefs.saveUser(user.get());
        }
        legacyPrefs.remove(LEGACY_USER_KEY);

        Optional<Boolean> atLeastOnceLoggedIn = legacyPrefs.getBoolean(LEGACY_AT_LEAST_ONCE_LOGGED_IN_KEY);
        if (atLeastOnceLoggedIn.isPresent()) {
            appPrefs.saveAtLeastOnceLoggedIn(atLeastOnceLoggedIn.get());
        }
        legacyPrefs.remove(LEGACY_AT_LEAST_ONCE_LOGGED_IN_KEY);

        // launcher
        Optional<Boolean> notFirstLaunch = legacyPrefs.getBoolean(LEGACY_NOT_FIRST_LAUNCH_KEY);
        if (notFirstLaunch.isPresent()) {
            appPrefs.saveIsNotFirstLaunch(notFirstLaunch.get());
        }
        legacyPrefs.remove(LEGACY_NOT_FIRST_LAUNCH_KEY);

        // login page state
        Optional<PatientLoginActivity.PageState> pageState = legacyPrefs.getJsonObject(LEGACY_PATIENT_LOGIN_PAGE_STATE_KEY)
                .map(new Function1<JsonObject, PatientLoginActivity.PageState>() {
                    @Override
                    public PatientLoginActivity.PageState call(final JsonObject jsonObject) {
                        // A missing field falls back to remember-me off and an empty email, so the
                        // migration still reaches the remaining removals and the superclass step.
                        boolean rememberMe = jsonObject.has(LEGACY_REMEMBER_ME_KEY) && jsonObject.get(LEGACY_REMEMBER_ME_KEY).getAsBoolean();
                        String email = jsonObject.has(LEGACY_EMAIL_KEY) ? jsonObject.get(LEGACY_EMAIL_KEY).getAsString() : "";
                        return new PatientLoginActivity.PageState(rememberMe, email);
                    }
                });
        if (pageState.isPresent()) {
            pageState.get().persist(appPrefs);
        }
        legacyPrefs.remove(LEGACY_PATIENT_LOGIN_PAGE_STATE_KEY);

        // Reached only after every legacy key above has been handled; the early return skips this
        // call as well.
        super.startMigrationIfNecessary();
    }
}
