/*
 * Gives the app named accessors over a SecurePreferencesStorage file. The chosen language is kept
 * as a plain string. The request queue is stored as AES-encrypted JSON under an encrypted entry
 * name. The language getter returns absent when nothing is stored, and the queue getter also
 * returns absent when the entry cannot be decrypted.
 */
package com.nortadex.britera.framework.core.api.storage;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

public class AppDataStorage extends SecurePreferencesStorage {

    private final static String TAG = AppDataStorage.class.getSimpleName();

    private final static String SELECTED_LANG_KEY = "SELECTED_LANG";
    private final static String REQUESTS_QUEUE_KEY = "REQUESTS_QUEUE";


    public AppDataStorage(Context context, String storageName) {
        super(context, storageName);
    }

    public Optional<String> getLanguage() {
        return getString(SELECTED_LANG_KEY);
    }

    public void saveLanguage(String language) {
        saveString(SELECTED_LANG_KEY, language);
    }

    public Optional<JsonObject> getRequestsQueue() {
        return getJsonObjectAndDecrypt(REQUESTS_QUEUE_KEY);
    }

    public void saveRequestsQueue(JsonSerializable jsonObject) {
        saveJsonAndEncrypt(REQUESTS_QUEUE_KEY, jsonObject);
    }

    public void clearRequestQueue() {
        removeEncrypted(REQUESTS_QUEUE_KEY);
    }

    /**
     * Reads the queue through decryption, so the log shows the decrypted JSON, or the absent
     * Optional if the AES key cannot be read.
     */
    public void logContent() {
        Log.d(TAG, SELECTED_LANG_KEY + ": " +  getLanguage());
        Log.d(TAG, REQUESTS_QUEUE_KEY + ": " + getRequestsQueue().toString());
    }

}
