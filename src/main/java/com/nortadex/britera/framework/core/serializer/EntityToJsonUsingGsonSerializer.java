package com.nortadex.britera.framework.core.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Serializes any entity with the given Gson (field names or their @SerializedName). The entity must
 * serialize to a JSON object, or toJson throws IllegalStateException.
 */
public final class EntityToJsonUsingGsonSerializer implements JsonSerializable {

    private final Gson gson;
    private final Object entity;

    public EntityToJsonUsingGsonSerializer(final Gson gson, final Object entity) {
        this.gson = gson;
        this.entity = entity;
    }

    /**
     * Serialized on each call, so the entity's current state is written.
     */
    @Override
    public JsonObject toJson() {
        return gson.toJsonTree(entity).getAsJsonObject();
    }
}
