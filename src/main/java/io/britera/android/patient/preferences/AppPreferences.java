/*
 * Wraps one preferences store, named by SHARED_PREFERENCE_KEY, behind typed getters and setters
 * for a push token, the signed-in user, two launch flags and per-page state. The token, the user
 * and the page states go through the superclass's encrypt/decrypt-named helpers, while the two
 * flags use plain boolean accessors. User objects are turned into JSON with the injected Gson on
 * save and rebuilt from JSON with it on read, so both directions must share one Gson
 * configuration.
 */
package io.britera.android.patient.preferences;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.api.storage.AppDataStorage;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.serializer.EntityToJsonUsingGsonSerializer;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

public class AppPreferences extends AppDataStorage {

    private static final String TAG = "AppPreferences";
    private static final String SHARED_PREFERENCE_KEY = "PATIENT_SHARED_PREFERENCE_KEY";

    private static final String PAGE_STATE_KEY = "PAGE_STATE";
    private static final String GCM_TOKEN_KEY = "GCM_TOKEN";
    private static final String USER_KEY = "USER";
    private static final String AT_LEAST_ONCE_LOGGED_IN_KEY = "AT_LEAST_ONCE_LOGGED_IN";
    private static final String NOT_FIRST_LAUNCH_KEY = "NOT_FIRST_LAUNCH";

    private Gson gson;

    public AppPreferences(final Context context, final Gson gson) {
        super(context, SHARED_PREFERENCE_KEY);
        this.gson = gson;
    }

    public Optional<String> getGCMToken() {
        return getStringAndDecrypt(GCM_TOKEN_KEY);
    }

    public void saveGCMToken(String token) {
        saveStringAndEncrypt(GCM_TOKEN_KEY, token);
    }

    private Optional<JsonObject> getUserJson() {
        return getJsonObjectAndDecrypt(USER_KEY);
    }

    public void saveUserJson(JsonSerializable serializable) {
        saveJsonAndEncrypt(USER_KEY, serializable);
    }

    /**
     * Reads the stored JSON and converts it to a User only when an entry exists; a missing entry
     * stays empty rather than producing a User.
     */
    public Optional<User> getUser() {
        return getUserJson().flatMap(new Function1<JsonObject, Optional<User>>() {
            @Override
            public Optional<User> call(final JsonObject jsonObject) {
                return Optional.of(gson.fromJson(jsonObject, User.class));
            }
        });
    }

    public void saveUser(User user) {
        saveJsonAndEncrypt(USER_KEY, new EntityToJsonUsingGsonSerializer(gson, user));
    }

    /**
     * After this, getUser returns empty until saveUser or saveUserJson writes the entry again.
     */
    public void clearUser() {
        removeEncrypted(USER_KEY);
    }

    /**
     * Falls back to false when the key was never written, so a fresh install reads as never logged
     * in.
     */
    public Boolean getAtLeastOnceLoggedIn() {
        return getBoolean(AT_LEAST_ONCE_LOGGED_IN_KEY).or(false);
    }

    public void saveAtLeastOnceLoggedIn(Boolean value) {
        saveBoolean(AT_LEAST_ONCE_LOGGED_IN_KEY, value);
    }

    public Boolean getIsNotFirstLaunch() {
        return getBoolean(NOT_FIRST_LAUNCH_KEY).or(false);
    }

    public void saveIsNotFirstLaunch(Boolean value) {
        saveBoolean(NOT_FIRST_LAUNCH_KEY, value);
    }

    /**
     * Gives each page its own entry, for example tag "PatientLogin" becomes key
     * "PatientLogin.PAGE_STATE", so different pages never share state.
     */
    private String keyForPageState(final String pageTag) {
        return pageTag + "." + PAGE_STATE_KEY;
    }

    public Optional<JsonObject> getPageState(final String pageTag) {
        return getJsonObjectAndDecrypt(keyForPageState(pageTag));
    }

    public void savePageState(final String pageTag, JsonSerializable pageState) {
        saveJsonAndEncrypt(keyForPageState(pageTag), pageState);
    }

    public void removePageState(final String pageTag) {
        removeEncrypted(keyForPageState(pageTag));
    }

    /**
     * Logs the raw entries first, then the decoded values; only the "PatientLogin" page state is
     * printed, and other page tags are not listed.
     */
    @Override
    public void logContent() {
        Log.d(TAG, "Raw Preferences:");
        super.logRawContent();
        Log.d(TAG, "Decrypted Preferences:");
        Log.d(TAG, GCM_TOKEN_KEY + ": " + getGCMToken());
        Log.d(TAG, USER_KEY + ": " + getUserJson().toString());
        Log.d(TAG, AT_LEAST_ONCE_LOGGED_IN_KEY + ": " + getAtLeastOnceLoggedIn());
        Log.d(TAG, NOT_FIRST_LAUNCH_KEY + ": " + getIsNotFirstLaunch());
        Log.d(TAG, PAGE_STATE_KEY + ": " + getPageState("PatientLogin").toString());
        super.logContent();
    }

}
