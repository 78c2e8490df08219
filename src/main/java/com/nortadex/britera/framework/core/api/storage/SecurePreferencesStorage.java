/*
 * Keeps key-value pairs in one private SharedPreferences file, either as plain entries or with
 * both the entry name and the value AES-encrypted. The AES key lives in the same file under "Key",
 * wrapped by an RSA pair that rsaHelper holds under RSA_KEY_ALIAS, so every secure call first
 * unwraps it through getAESKey. The constructor creates any missing key and then checks that the
 * stored key still unwraps; if it does not, the constructor wipes the file and starts over. Errors
 * in the encryption steps are logged and turn into absent, false or a skipped write.
 */
package com.nortadex.britera.framework.core.api.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nortadex.britera.framework.core.api.storage.helpers.AESHelper;
import com.nortadex.britera.framework.core.api.storage.helpers.RSAHelper;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import java.util.Map;

public class SecurePreferencesStorage implements SecureKeyValueStorage {

    private final static String TAG = SecurePreferencesStorage.class.getSimpleName();
    /**
     * The RSA pair is looked up by this alias. Under a different alias a new pair would be
     * generated, and if the stored AES key then failed to unwrap, the integrity check would wipe
     * the file.
     */
    private static final String RSA_KEY_ALIAS = "BriteraKeyAlias";
    /**
     * Plain entry name that holds the RSA-wrapped AES key in Base64. A plain save under "Key"
     * would replace it and leave every encrypted entry unreadable.
     */
    private static final String ENCRYPTED_KEY = "Key";

    private SharedPreferences prefs;
    private RSAHelper rsaHelper;
    private AESHelper aesHelper;

    /**
     * Order matters here: the RSA pair must exist before saveAESKey can wrap a new AES key, and
     * only then can the integrity check unwrap it. Any exception is only logged, so the object is
     * still built; plain methods keep working and the secure ones fail call by call.
     */
    public SecurePreferencesStorage(Context context, String storageName) {
        prefs = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        rsaHelper = new RSAHelper();
        aesHelper = new AESHelper();
        try {
            if (!rsaHelper.doesKeyPairExistInKeyStore(RSA_KEY_ALIAS)) {
                rsaHelper.generateAndSaveKeyPairInKeystore(RSA_KEY_ALIAS, false, context);
                Log.d(TAG, "new RSA keypair generated");
            } else {
                Log.d(TAG, "using exising RSA keypair");
            }
            // This checks only that the entry is present; whether it still decrypts is left to
            // ensureEncryptionKeysIntegrity.
            if (!doesAESKeyExist()) {
                saveAESKey(aesHelper.generateKey());
            }
            ensureEncryptionKeysIntegrity(context);
        }
        catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    // Helper methods ============================================

    private void ensureEncryptionKeysIntegrity(Context context) {
        // Call AES key getter that will check RSA key as well
        try {
            // Unwrapping the AES key tests both that the entry exists and that the current RSA
            // pair can decrypt it. If it cannot, no encrypted entry in the file can be read.
            getAESKey();
        } catch (Exception e) {
            Log.e(TAG, "Error while checking AES key integrity. Could not decrypt AES key", e);
            try {
                // We have to reset everything by removing preferences and generating new encryption keys
                prefs.edit().clear().commit();
                // The clear above has already dropped every entry, plain ones included, such as
                // flags kept by subclasses. The pair is regenerated with true as the second
                // argument, where the constructor passes false.
                rsaHelper.generateAndSaveKeyPairInKeystore(RSA_KEY_ALIAS, true, context);
                saveAESKey(aesHelper.generateKey());
            } catch (Exception generationException) {
                // If this fails too, the file has no usable AES key, and each secure call logs the
                // error and returns absent or false, or does nothing.
                Log.e(TAG, "Something really BAD happened - could not reset preferences and generate new encryption keys. Caused by: ", generationException);
            }
        }
    }

    private Boolean doesAESKeyExist() {
        return getString(ENCRYPTED_KEY).isPresent();
    }

    private void saveAESKey(byte[] key) throws Exception {
        byte[] encryptedKey = rsaHelper.encryptWithKeyFromKeyStore(RSA_KEY_ALIAS, key);
        // Preferences hold strings, so the RSA output is stored as Base64 text; getAESKey decodes
        // it with the same flag.
        String encryptedKeyStr = Base64.encodeToString(encryptedKey, Base64.DEFAULT);
        saveString(ENCRYPTED_KEY, encryptedKeyStr);
    }

    private byte[] getAESKey() throws Exception {
        if (!doesAESKeyExist()){
            throw new Exception("AES key not found");
        }
        byte[] encryptedKey = Base64.decode(getString(ENCRYPTED_KEY).get(), Base64.DEFAULT);
        return rsaHelper.decryptWithKeyFromKeyStore(RSA_KEY_ALIAS, encryptedKey);
    }

    private String encryptKeyWithAes(byte[] aesKey, String key) throws Exception {
        // The entry name is encrypted with the same AES key, and all whitespace is stripped so the
        // name is one unbroken string. Get, contains and remove rebuild the name this way, so they
        // find an entry only if encrypting the same name always yields the same text.
        return aesHelper.encrypt(aesKey, key).replaceAll("\\s+", "");
    }

    // Secured getters ======================================

    @Override
    public Optional<String> getStringAndDecrypt(final String key) {
        try {
            final byte[] aesKey = getAESKey();
            // Absent when no entry exists under the encrypted name; otherwise the stored value is
            // decrypted with the same AES key.
            return getString(encryptKeyWithAes(aesKey, key)).flatMap(new Function1<String, Optional<String>>() {
                @Override
                public Optional<String> call(String encryptedValue) {
                    try {
                        return Optional.of(aesHelper.decrypt(aesKey, encryptedValue));
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    return Optional.absent();
                }
            });
        } catch (Exception e) {
            // Reached when the AES key cannot be read, so a caller sees the same absent result as
            // for a missing entry.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return Optional.absent();
    }

    @Override
    public Optional<JsonObject> getJsonObjectAndDecrypt(String key) {
        return getStringAndDecrypt(key).flatMap(new Function1<String, Optional<JsonObject>>() {
            @Override
            public Optional<JsonObject> call(String jsonStr) {
                try {
                    // Decrypted text that is not valid JSON gives absent.
                    return Optional.of(new JsonParser().parse(jsonStr).getAsJsonObject());
                }
                catch (JsonSyntaxException e) {
                    return Optional.absent();
                }
            }
        });
    }

    @Override
    public Optional<Boolean> getBooleanAndDecrypt(String key) {
        return getStringAndDecrypt(key).flatMap(new Function1<String, Optional<Boolean>>() {
            @Override
            public Optional<Boolean> call(String strValue) {
                // parseBoolean ignores case: "TRUE" gives true, while "yes" or any other text
                // gives false.
                return Optional.of(Boolean.parseBoolean(strValue));
            }
        });
    }

    // Secured setters ======================================

    @Override
    public void saveStringAndEncrypt(String key, String value) {
        try {
            byte[] aesKey = getAESKey();
            String encryptedKey = encryptKeyWithAes(aesKey, key);
            // Only the entry name has whitespace stripped; the value is stored exactly as
            // aesHelper returns it.
            String encryptedValue = aesHelper.encrypt(aesKey, value);

            saveString(encryptedKey, encryptedValue);
        }
        catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void saveJsonAndEncrypt(String key, JsonSerializable value) {
        // The value is serialized before saveStringAndEncrypt's try block is reached, so a null
        // value throws NullPointerException to the caller.
        saveStringAndEncrypt(key, value.toJson().toString());
    }

    @Override
    public void saveBooleanAndEncrypt(String key, boolean value) {
        String strValue = Boolean.toString(value);
        saveStringAndEncrypt(key, strValue);
    }

    // Secured remover =========================

    @Override
    public boolean containsEncrypted(String key) {
        try {
            // Rebuilds the same encrypted name that saveStringAndEncrypt used, and also returns
            // false when the AES key cannot be read.
            return contains(encryptKeyWithAes(getAESKey(), key));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }

    @Override
    public void removeEncrypted(String key) {
        try {
            remove(encryptKeyWithAes(getAESKey(), key));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }


    // Unsecured getters =========================

    @Override
    public Optional<String> getString(String key) {
        return Optional.fromNullable(prefs.getString(key, null));
    }

    @Override
    public Optional<Boolean> getBoolean(String key) {
        // contains runs first so that a stored false can be told apart from a missing key.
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
                    return Optional.of(new JsonParser().parse(jsonStr).getAsJsonObject());
                }
                catch (JsonSyntaxException e) {
                    return Optional.absent();
                }
            }
        });
    }

    // Setters =========================

    @SuppressLint("ApplySharedPref")
    @Override
    public void saveString(String key, String value) {
        // commit writes synchronously and blocks until the file is saved; the lint warning that
        // prefers apply is suppressed for this.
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

    // Other =========================

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public void logRawContent() {
        // Logs every entry as stored: encrypted entries show their encrypted names and values, and
        // "Key" shows the wrapped AES key.
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d(TAG, entry.getKey() + ": " + entry.getValue().toString());
        }
    }

}
