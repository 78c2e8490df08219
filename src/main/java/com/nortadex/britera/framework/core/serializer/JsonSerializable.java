package com.nortadex.britera.framework.core.serializer;

import com.google.gson.JsonObject;

/**
 * Something that can write itself as a JSON object, e.g. a request body or a stored entry.
 */
public interface JsonSerializable {

    JsonObject toJson();

    /**
     * Wraps a JSON object that is already built; toJson returns that same object.
     */
    final class Just implements JsonSerializable {

        private final JsonObject json;

        public Just(final JsonObject json) {
            this.json = json;
        }

        @Override
        public JsonObject toJson() {
            return json;
        }
    }
}
