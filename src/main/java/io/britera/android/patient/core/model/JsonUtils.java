/*
 * Reads typed optional values from a Gson JsonObject by key, and an absent key gives an empty
 * Maybe. Scalar readers convert a present element with Gson's getAs methods, which throw when the
 * element cannot be converted. The array and object readers check the element's kind and return
 * empty on a mismatch.
 */
package io.britera.android.patient.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import common.Maybe;

public final class JsonUtils {

    private JsonUtils() {
        // Throws so the class cannot be instantiated, even through reflection.
        throw new AssertionError("no instances");
    }

    public static Maybe<Boolean> getAsBoolean(JsonObject jsonObject, String key) {
        // Gson returns JsonNull rather than null for an explicit JSON null, so a key set to null
        // reaches getAsBoolean and throws instead of giving an empty Maybe.
        return Maybe.ofNullable(jsonObject.get(key)).map(JsonElement::getAsBoolean);
    }

    public static Maybe<Double> getAsDouble(JsonObject jsonObject, String key) {
        return Maybe.ofNullable(jsonObject.get(key)).map(JsonElement::getAsDouble);
    }

    public static Maybe<Integer> getAsInt(JsonObject jsonObject, String key) {
        return Maybe.ofNullable(jsonObject.get(key)).map(JsonElement::getAsInt);
    }

    public static Maybe<JsonArray> getAsJsonArray(JsonObject jsonObject, String key) {
        // flatMap lets the kind check return empty rather than throw, so a key holding a string or
        // number yields an empty Maybe.
        return Maybe.ofNullable(jsonObject.get(key)).flatMap(element -> {
            if (element.isJsonArray()) {
                return Maybe.of(element.getAsJsonArray());
            }
            return Maybe.empty();
        });
    }

    public static Maybe<JsonObject> getAsJsonObj(JsonObject jsonObject, String key) {
        return Maybe.ofNullable(jsonObject.get(key)).flatMap(element -> {
            if (element.isJsonObject()) {
                return Maybe.of(element.getAsJsonObject());
            }
            return Maybe.empty();
        });
    }

    public static Maybe<String> getAsString(JsonObject jsonObject, String key) {
        return Maybe.ofNullable(jsonObject.get(key)).map(JsonElement::getAsString);
    }
}
