/*
 * Adds encrypted counterparts to the plain key-value methods. In SecurePreferencesStorage an
 * encrypted entry sits under an encrypted form of its name, so it must be checked and removed with
 * containsEncrypted and removeEncrypted, not with contains and remove.
 */
package com.nortadex.britera.framework.core.api.storage;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

public interface SecureKeyValueStorage extends KeyValueStorage {

    Optional<String> getStringAndDecrypt(String key);

    void saveStringAndEncrypt(String key, String value);

    Optional<JsonObject> getJsonObjectAndDecrypt(String key);

    void saveJsonAndEncrypt(String key, JsonSerializable value);

    Optional<Boolean> getBooleanAndDecrypt(String key);

    void saveBooleanAndEncrypt(String key, boolean value);

    boolean containsEncrypted(String key);

    void removeEncrypted(String key);
}
