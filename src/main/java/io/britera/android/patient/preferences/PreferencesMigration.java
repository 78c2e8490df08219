/*
 * Copies a fixed set of values from two old stores, a SecurePreferences instance and a plain
 * SharedPreferences file, into the given KeyValueStorage, then writes a completion flag there.
 * startMigrationIfNecessary drives the whole run and skips it when that flag is set or the secure
 * store is empty. The launch flag, remember-me choice, username and token come from the secure
 * store. The saved user is parsed out of a login response JSON in the plain store and handed to
 * PatientUserSession.
 */
package io.britera.android.patient.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortadex.britera.framework.core.api.storage.KeyValueStorage;
import com.nortadex.britera.framework.core.model.User;
import com.securepreferences.SecurePreferences;

import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.ui.PatientLauncherActivity;

/**
 * The class is responsible for doing simple migration of necessary values from SharedPreferences
 * used in prior versions of patient App.
 */
public final class PreferencesMigration {

    private static final String TAG = PreferencesMigration.class.getCanonicalName();

    private static final String LEGACY_SHARED_PREFERENCE_KEY = "SHARED_PREFERENCE_KEY";
    private static final String MIGRATION_COMPLETED_KEY = "io.britera.android.patient.PreferencesMigration.MIGRATION_COMPLETED_KEY";

    private static final String LOGIN_RESPONSE_KEY = "LOGIN_RESPONSE_KEY";
    private static final String NOT_FIRST_LAUNCH_KEY = "NOT_FIRST_LAUNCH_KEY";
    private static final String LOGIN_REMEMBER_ME_KEY = "REMEMBER_ME_KEY";
    private static final String LOGIN_USERNAME_KEY = "USERNAME_KEY";
    private static final String GCM_TOKEN = "GCM_TOKEN";

    private final SharedPreferences legacySharedPreferences;
    private final SecurePreferences legacySecuredPreferences;
    private final KeyValueStorage newPreferences;
    private final PatientUserSession patientUserSession;

    public PreferencesMigration(Context context, KeyValueStorage preferences, PatientUserSession patientUserSession) {
        this.legacySecuredPreferences = new SecurePreferences(context);
        this.legacySharedPreferences = context.getSharedPreferences(LEGACY_SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        this.newPreferences = preferences;
        this.patientUserSession = patientUserSession;
    }

    public void startMigrationIfNecessary() {
        if (isMigrationCompleted()) {
            Log.d(TAG, "Old migration not necessary");
            return;
        }

        Log.d(TAG, "Starting old migration");

        // Only whether the key exists matters here, not the value stored under it.
        boolean isNotFirstLaunch = legacySecuredPreferences.contains(NOT_FIRST_LAUNCH_KEY);
        newPreferences.saveBoolean(PatientLauncherActivity.NOT_FIRST_LAUNCH_KEY, isNotFirstLaunch);

        boolean rememberMe = legacySecuredPreferences.getBoolean(LOGIN_REMEMBER_ME_KEY, false);
        String username = legacySecuredPreferences.getString(LOGIN_USERNAME_KEY, "");
        // Missing legacy entries become remember-me off and an empty username.
        new PatientLoginActivity.PersistablePageState(rememberMe, username).persist(newPreferences);

        String gcmToken = legacySecuredPreferences.getString(GCM_TOKEN, "");
        newPreferences.saveString(GCM_TOKEN, gcmToken);

        // Runs before the completion flag is written, but it catches its own failures, so a broken
        // login response does not stop the flag being set and is not retried.
        migrateLoginResponse();

        newPreferences.saveBoolean(MIGRATION_COMPLETED_KEY, true);
    }

    private void migrateLoginResponse() {
        try {
            // An absent entry yields "", which the parse or the object conversion rejects, so it
            // lands in the catch below as malformed JSON does.
            String loginResponseJsonString = legacySharedPreferences
                    .getString(LOGIN_RESPONSE_KEY, "");
            JsonObject userJson = new JsonParser()
                    .parse(loginResponseJsonString).getAsJsonObject()
                    .getAsJsonObject("user");
            User user = new Gson().fromJson(userJson, User.class);
            patientUserSession.persistUser(user);
        } catch (Exception e) {
            Log.e(TAG, "Can't restore previously saved login data.");
        }
    }

    /**
     * Treats an empty secure store as a fresh install with nothing to move; otherwise the flag
     * written at the end of startMigrationIfNecessary decides. Only the secure store is checked
     * here, not the plain one.
     */
    private boolean isMigrationCompleted() {
        // new installation
        if (legacySecuredPreferences.getAll().isEmpty()) {
            return true;
        }

        return newPreferences.getBoolean(MIGRATION_COMPLETED_KEY).or(false);
    }

}
