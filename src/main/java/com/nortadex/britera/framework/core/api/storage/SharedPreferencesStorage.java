/*
 * Wraps one private SharedPreferences file as a KeyValueStorage with no encryption; the migration
 * uses it to read the legacy file. Typed getters check contains first, so a missing key becomes
 * absent instead of the getter's default. Every write is a single-entry commit.
 */
package com.nortadex.britera.framework.core.api.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

public final class SharedPreferencesStorage implements KeyValueStorage {
    private final SharedPreferences prefs;

    public SharedPreferencesStorage(Context context, String storageName) {
        this.prefs = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }

    @Override
    public Optional<String> getString(String key) {
        // A missing key yields null here, and so absent. If the key holds a value of another type,
        // the Android getter throws ClassCastException.
        return Optional.fromNullable(prefs.getString(key, null));
    }

    @Override
    public Optional<Boolean> getBoolean(String key) {
        // The false default only fills the getter's required argument, because contains has
        // already confirmed the entry; a stored false is therefore present and distinct from a
        // missing key.
        return prefs.contains(key) ? Optional.of(prefs.getBoolean(key, false)) : Optional.<Boolean>absent();
    }

    @Override
    public Optional<Float> getFloat(String key) {
        return prefs.contains(key) ? Optional.of(prefs.getFloat(key, 0f)) : Optional.<Float>absent();
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return prefs.contains(key) ? Optional.of(prefs.getInt(key, 0)) : Optional.<Integer>absent();
    }

    @Override
    public Optional<JsonObject> getJsonObject(String key) {
        return getString(key).flatMap(new Function1<String, Optional<JsonObject>>() {
            @Override
            public Optional<JsonObject> call(String jsonStr) {
                try {
                    // Malformed JSON text gives absent instead of an exception.
                    return Optional.of(new JsonParser().parse(jsonStr).getAsJsonObject());
                }
                catch (JsonSyntaxException e) {
                    return Optional.absent();
                }
            }
        });
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void saveString(String key, String value) {
        // commit writes to disk before returning and blocks the calling thread; the lint warning
        // that favours apply is suppressed for this. Android treats a null value as removing the
        // key.
        prefs.edit().putString(key, value).commit();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void saveFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    @Override
    public void saveJson(String key, JsonSerializable value) {
        saveString(key, value.toJson().toString());
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
