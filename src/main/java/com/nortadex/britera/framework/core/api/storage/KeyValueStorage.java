/*
 * Declares a typed key-value store. Getters return an Optional, which the implementations here
 * leave absent when the key is missing. Setters write one entry, and saveJson stores a
 * JsonSerializable as its JSON text.
 */
package com.nortadex.britera.framework.core.api.storage;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

public interface KeyValueStorage {
    Optional<String> getString(String key);

    Optional<Boolean> getBoolean(String key);

    Optional<Float> getFloat(String key);

    Optional<Integer> getInt(String key);

    Optional<JsonObject> getJsonObject(String key);

    void saveString(String key, String value);

    void saveBoolean(String key, boolean value);

    void saveFloat(String key, float value);

    void saveInt(String key, int value);

    void saveJson(String key, JsonSerializable value);

    boolean contains(String key);

    void remove(String key);
}
