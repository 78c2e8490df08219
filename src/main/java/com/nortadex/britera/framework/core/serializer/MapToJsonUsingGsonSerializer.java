package com.nortadex.britera.framework.core.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Writes a map as a JSON object: each key becomes a property and each value is serialized with the
 * given Gson (strings, numbers, lists and nested maps as JSON values).
 */
public final class MapToJsonUsingGsonSerializer implements JsonSerializable {

    private final Gson gson;
    private final Map<String, Object> map;

    public MapToJsonUsingGsonSerializer(final Gson gson, final Map<String, Object> map) {
        this.gson = gson;
        this.map = map;
    }

    @Override
    public JsonObject toJson() {
        return gson.toJsonTree(map).getAsJsonObject();
    }
}
