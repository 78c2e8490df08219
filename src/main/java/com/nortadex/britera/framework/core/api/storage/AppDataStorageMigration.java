/*
 * Moves the language and the request queue from an older plain preferences file into an
 * AppDataStorage, then records that the move is done with a boolean in the new storage. Each
 * legacy entry is removed right after it is copied. The completion flag is written last, so an
 * exception partway through leaves it unset and the next call runs the move again.
 */
package com.nortadex.britera.framework.core.api.storage;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.nortadex.britera.framework.core.api.rest.queue.HttpRequestsQueue;
import com.nortadex.britera.framework.core.func.Optional;

public class AppDataStorageMigration {

    private final static String LEGACY_SELECTED_LANG_KEY = "SELECTED_LANG_KEY";
    private final static String LEGACY_REQUESTS_QUEUE_KEY = "com.nortadex.britera.framework.core.api.rest.queue.HttpRequestsQueue.PERSISTED_HTTP_REQUESTS_QUEUE_KEY";
    private final static String MIGRATION_COMPLETED_KEY = "APP_DATA_STORAGE_MIGRATION_COMPLETED";

    protected SharedPreferencesStorage legacyPrefs;
    private AppDataStorage dataStorage;
    protected Gson gson;

    public AppDataStorageMigration(Context context, String legacyPreferencesName, AppDataStorage dataStorage, Gson gson) {
        this.dataStorage = dataStorage;
        this.legacyPrefs = new SharedPreferencesStorage(context, legacyPreferencesName);
        this.gson = gson;
    }

    protected boolean isMigrationCompleted(){
        // A missing flag counts as not completed. The flag is a plain entry in the secure file, so
        // if that file is ever reset the migration runs again, but the legacy entries it already
        // removed are not copied a second time.
        return dataStorage.getBoolean(MIGRATION_COMPLETED_KEY).or(false);
    }

    public void startMigrationIfNecessary(){
        if (isMigrationCompleted()){
            Log.d("AppDataStorageMigration", "Migration not necessary");
            return;
        }

        Log.d("AppDataStorageMigration", "Starting Migration");

        // migrating selected lang
        Optional<String> lang = legacyPrefs.getString(LEGACY_SELECTED_LANG_KEY);
        if (lang.isPresent()){
            dataStorage.saveLanguage(lang.get());
        }
        legacyPrefs.remove(LEGACY_SELECTED_LANG_KEY);

        // migrating requests queue
        HttpRequestsQueue.loadFromJson(legacyPrefs.getJsonObject(LEGACY_REQUESTS_QUEUE_KEY), gson).persist(dataStorage);
        // Removal happens only after the line above has passed the legacy queue to
        // HttpRequestsQueue and persisted it into the new storage; that Optional is absent when
        // the entry is missing or is malformed JSON.
        legacyPrefs.remove(LEGACY_REQUESTS_QUEUE_KEY);

        dataStorage.saveBoolean(MIGRATION_COMPLETED_KEY, true);
    }


}
