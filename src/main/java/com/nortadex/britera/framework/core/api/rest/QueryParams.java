/*
 * Holds an ordered list of key/value query parameters, assembled with Builder and then either
 * applied to an OkHttp URL or rendered as plain text. Builder collects ParamEntry objects in
 * insertion order, and build hands that same list to the new instance. Each entry rejects a blank
 * key and turns a null value into an empty string, so neither the URL nor the text form ever
 * contains null. Duplicate keys are allowed and kept in order.
 */
package com.nortadex.britera.framework.core.api.rest;

import com.nortadex.britera.framework.core.func.Preconditions;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

public final class QueryParams {

    private static final String QUERY_PARAMS_SEPARATOR = "&";

    private final List<ParamEntry> entries;

    /**
     * Shorthand for an instance with one entry; a blank key fails the ParamEntry check as soon as
     * addParam runs.
     */
    public static QueryParams singleParam(String key, String value) {
        return builder().addParam(key, value).build();
    }

    public static QueryParams empty() {
        return builder().build();
    }

    private QueryParams(Builder builder) {
        this.entries = builder.entries;
    }

    public HttpUrl appendQueryParamsToUrl(HttpUrl url) {
        if (!isEmpty()) {
            // query(null) drops any query already on url rather than merging with it, and
            // addQueryParameter encodes each key and value. An empty instance returns url unchanged.
            final HttpUrl.Builder builder = url.newBuilder().query(null);
            for (ParamEntry entry : entries) {
                builder.addQueryParameter(entry.key, entry.value);
            }
            return builder.build();
        } else {
            return url;
        }
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Read-only view of the entries list, not a copy.
     */
    public List<ParamEntry> getAll() {
        return ListUtils.unmodifiableList(entries);
    }

    /**
     * Joins each entry's key=value form with "&" and applies no URL encoding, so entries a=1 and
     * b=x y give "a=1&b=x y". With no entries the result is an empty string.
     */
    public String getParamsAsString() {
        return StringUtils.join(entries, QUERY_PARAMS_SEPARATOR);
    }

    @Override
    public String toString() {
        return getParamsAsString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private final List<ParamEntry> entries;

        private Builder() {
            this.entries = new ArrayList<>();
        }

        public Builder addParam(String key, String value) {
            entries.add(new ParamEntry(key, value));
            return this;
        }

        public QueryParams build() {
            return new QueryParams(this);
        }
    }

    public static final class ParamEntry {

        private final String key;
        private final String value;

        ParamEntry(String key, String value) {
            // Rejects a null, empty or whitespace-only key; duplicate keys still pass.
            Preconditions.checkState(StringUtils.isNotBlank(key), "Key should not be empty or null.");
            this.key = key;
            // A null value is stored as empty, so it appears as "key=" both in the URL and in
            // getParamsAsString.
            this.value = StringUtils.defaultString(value);
        }

        @Override
        public String toString() {
            return String.format("%s=%s", key, value);
        }
    }
}
