/*
 * Converts an okhttp Request to a flat JSON object and back, so that queued requests can be stored
 * between runs. Serializer collects url, method, headers, content type and body text into a map
 * and hands it to MapToJsonUsingGsonSerializer. Deserializer reads the same keys back and feeds
 * them to Request.Builder. Both sides share the five key constants at the bottom, so renaming one
 * makes previously stored queues unreadable.
 */
package com.nortadex.britera.framework.core.api.rest.queue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.JsonUtils;
import com.nortadex.britera.framework.core.serializer.MapToJsonUsingGsonSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.FluentIterable;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

/*
 * Parse most important parts of requests, enough to enqueue them and execute.
 */
final class RequestMarshaller {

    private final Serializer serializer;
    private final Deserializer deserializer;

    RequestMarshaller(final Gson gson) {
        this.serializer = new Serializer(gson);
        // Only the write side needs Gson; the read side works on the JsonObject directly.
        this.deserializer = new Deserializer();
    }

    JsonObject toJson(final Request request) throws Exception {
        return serializer.toJson(request);
    }

    Request fromJson(final JsonObject json) throws Exception {
        return deserializer.fromJson(json);
    }

    private static class Serializer {

        private final Gson gson;

        private Serializer(final Gson gson) {
            this.gson = gson;
        }

        /**
         * Each extract step writes its own key, so their order does not matter. url and method are
         * always written, while headers, content type and body are added only when the request has
         * them.
         */
        JsonObject toJson(final Request request) throws Exception {
            final Map<String, Object> requestAsMap = new HashMap<>();
            extractUrlAndMethod(request, requestAsMap);
            extractHeaders(request, requestAsMap);
            extractContentType(request, requestAsMap);
            extractBody(request, requestAsMap);
            return new MapToJsonUsingGsonSerializer(gson, requestAsMap).toJson();
        }

        private void extractUrlAndMethod(final Request request, final Map<String, Object> toMap) {
            toMap.put(URL, request.url().toString());
            toMap.put(METHOD, request.method());
        }

        private void extractHeaders(final Request request, final Map<String, Object> toMap) {
            if (request.headers() != null) {
                // toMultimap gives each header name a list of values, which is why appendHeader
                // accepts arrays on the way back.
                toMap.put(HEADERS, request.headers().toMultimap());
            }
        }

        private void extractContentType(final Request request, final Map<String, Object> toMap) {
            if (request.body() != null
                    && request.body().contentType() != null) {
                // The body's media type lives on RequestBody, not in request.headers(), so it is
                // stored under its own key.
                toMap.put(CONTENT_TYPE, request.body().contentType().toString());
            }
        }

        private void extractBody(final Request request, final Map<String, Object> toMap) throws IOException {
            if (request.body() != null) {
                final Buffer buffer = new Buffer();
                // writeTo copies the body into an in-memory Buffer, and readUtf8 then stores it as
                // UTF-8 text.
                request.body().writeTo(buffer);
                toMap.put(BODY, buffer.readUtf8());
            }
        }
    }

    private static class Deserializer {

        Request fromJson(final JsonObject json) throws Exception {
            // url and method are required and throw JsonParseException when missing. A missing
            // body becomes null, which okhttp's method check accepts for GET but rejects for
            // methods such as POST that require a body.
            return new Request.Builder()
                    .url(extractUrl(json))
                    .method(extractMethod(json), extractBody(json).orNull())
                    .headers(extractHeaders(json).orNull())
                    .build();
        }

        private String extractUrl(final JsonObject json) {
            return JsonUtils.getAsString(json, URL).getOrThrow(new JsonParseException("Could not find url property in " + json));
        }

        private String extractMethod(final JsonObject json) {
            return JsonUtils.getAsString(json, METHOD).getOrThrow(new JsonParseException("Could not find method property in " + json));
        }

        /**
         * A body is built only when a body key exists, so a stored content_type without a body is
         * ignored. Without content_type the type is null, and okhttp then encodes the string as
         * UTF-8.
         */
        private Optional<RequestBody> extractBody(final JsonObject json) {
            return JsonUtils.getAsString(json, BODY)
                    .map(new Function1<String, RequestBody>() {
                        @Override
                        public RequestBody call(final String string) {
                            return RequestBody.create(extractMediaType(json).orNull(), string);
                        }
                    });
        }

        private Optional<MediaType> extractMediaType(final JsonObject json) {
            return JsonUtils.getAsString(json, CONTENT_TYPE)
                    .map(new Function1<String, MediaType>() {
                        @Override
                        public MediaType call(final String string) {
                            // MediaType.parse gives null for text it cannot parse.
                            return MediaType.parse(string);
                        }
                    });
        }

        private Optional<Headers> extractHeaders(final JsonObject json) {
            // Only an object under the headers key is read; the serializer writes the multimap in
            // that shape.
            return JsonUtils.getAsJsonObj(json, HEADERS)
                    .map(new Function1<JsonObject, Headers>() {
                        @Override
                        public Headers call(final JsonObject jsonObject) {
                            return assembleRequestHeaders(jsonObject);
                        }
                    });
        }

        private Headers assembleRequestHeaders(final JsonObject json) {
            final Headers.Builder headersBuilder = new Headers.Builder();
            IterableUtils.forEach(json.entrySet(), new Closure<Map.Entry<String, JsonElement>>() {
                @Override
                public void execute(final Map.Entry<String, JsonElement> entry) {
                    appendHeader(entry.getKey(), entry.getValue(), headersBuilder);
                }
            });
            return headersBuilder.build();
        }

        /**
         * An array holds the value list from toMultimap, and a single primitive value is added as
         * it stands. Each value becomes its own header line under the same name.
         */
        private void appendHeader(final String headerKey, final JsonElement headerValueElement, final Headers.Builder headersBuilder) {
            if (headerValueElement.isJsonArray()) {
                flattenMultipleHeaders(headerKey, headerValueElement.getAsJsonArray(), headersBuilder);
            } else {
                headersBuilder.add(headerKey, headerValueElement.getAsString());
            }
        }

        /**
         * Elements that are not JSON strings are dropped. For example ["a", 1, null] adds only
         * "a": 1 is a primitive but not a string, and null is not a primitive.
         */
        private void flattenMultipleHeaders(final String headerKey, final JsonArray array, final Headers.Builder headersBuilder) {
            FluentIterable.of(array)
                    .filter(new Predicate<JsonElement>() {
                        @Override
                        public boolean evaluate(final JsonElement element) {
                            return element.isJsonPrimitive() && ((JsonPrimitive) element).isString();
                        }
                    })
                    .transform(new Transformer<JsonElement, String>() {
                        @Override
                        public String transform(final JsonElement element) {
                            return element.getAsString();
                        }
                    })
                    .forEach(new Closure<String>() {
                        @Override
                        public void execute(final String singleHeaderValue) {
                            headersBuilder.add(headerKey, singleHeaderValue);
                        }
                    });
        }
    }

    /**
     * These names form the stored format. Serializer writes them and Deserializer reads them back.
     */
    private static final String URL = "url";
    private static final String METHOD = "method";
    private static final String HEADERS = "headers";
    private static final String BODY = "body";
    private static final String CONTENT_TYPE = "content_type";
}
