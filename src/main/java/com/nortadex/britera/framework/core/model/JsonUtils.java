/*
 * Static helpers that read one field from a Gson JsonObject into an Optional. A missing field
 * gives absent. The scalar readers pass whatever element is present to Gson's getAsX conversion,
 * while the object and array readers check the element's kind and give absent on a mismatch
 * instead.
 */
package com.nortadex.britera.framework.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;

@SuppressWarnings("PMD. AvoidUtilityClasses")
public final class JsonUtils {
    /**
     * Throwing here also stops instances from being made through reflection.
     */
    private JsonUtils() {
        throw new AssertionError("no instances");
    }

    /**
     * jsonObject itself must not be null; only the field may be missing.
     */
    public static Optional<String> getAsString(final JsonObject jsonObject, final String field) {
        return Optional.fromNullable(jsonObject.get(field)).map(new Function1<JsonElement, String>() {
            @Override
            public String call(JsonElement jsonElement) {
                return jsonElement.getAsString();
            }
        });
    }

    /**
     * The conversion is Gson's: a numeric string such as "42" still yields 42, a fractional number
     * such as 3.7 is truncated to 3, and a non-numeric string throws NumberFormatException rather
     * than returning absent.
     */
    public static Optional<Integer> getAsInt(final JsonObject jsonObject, final String field) {
        return Optional.fromNullable(jsonObject.get(field)).map(new Function1<JsonElement, Integer>() {
            @Override
            public Integer call(JsonElement jsonElement) {
                return jsonElement.getAsInt();
            }
        });
    }

    public static Optional<Double> getAsDouble(final JsonObject jsonObject, final String field) {
        return Optional.fromNullable(jsonObject.get(field)).map(new Function1<JsonElement, Double>() {
            @Override
            public Double call(JsonElement jsonElement) {
                return jsonElement.getAsDouble();
            }
        });
    }

    public static Optional<Boolean> getAsBoolean(final JsonObject jsonObject, final String field) {
        return Optional.fromNullable(jsonObject.get(field)).map(new Function1<JsonElement, Boolean>() {
            @Override
            public Boolean call(JsonElement jsonElement) {
                return jsonElement.getAsBoolean();
            }
        });
    }

    /**
     * flatMap lets the callback return absent, so an element that is a primitive, an array or JSON
     * null is dropped rather than converted.
     */
    public static Optional<JsonObject> getAsJsonObj(final JsonObject jsonObject, final String field) {
        return Optional.fromNullable(jsonObject.get(field)).flatMap(new Function1<JsonElement, Optional<JsonObject>>() {
            @Override
            public Optional<JsonObject> call(JsonElement jsonElement) {
                if (jsonElement.isJsonObject()) {
                    return Optional.of(jsonElement.getAsJsonObject());
                } else {
                    return Optional.absent();
                }
            }
        });
    }

    /**
     * Follows the same pattern as getAsJsonObj but keeps the element only when isJsonArray is
     * true.
     */
    public static Optional<JsonArray> getAsJsonArray(final JsonObject jsonObject, final String field) {
        return Optional.fromNullable(jsonObject.get(field)).flatMap(new Function1<JsonElement, Optional<JsonArray>>() {
            @Override
            public Optional<JsonArray> call(JsonElement jsonElement) {
                if (jsonElement.isJsonArray()) {
                    return Optional.of(jsonElement.getAsJsonArray());
                } else {
                    return Optional.absent();
                }
            }
        });
    }
}
