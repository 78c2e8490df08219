/*
 * Immutable key-value settings handed to a video call client on connect, built through Builder or
 * taken as empty. Builder collects entries in a mutable map, and build copies it into an
 * unmodifiable map, so later add calls on the same builder leave metadata already built unchanged.
 */
package com.nortadex.britera.framework.core.calls.video;

import com.nortadex.britera.framework.core.func.Optional;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public final class VideoServiceMetadata {

    private final Map<String, Object> metadata;

    public static VideoServiceMetadata empty() {
        return new VideoServiceMetadata(Collections.<String, Object>emptyMap());
    }

    private VideoServiceMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    private VideoServiceMetadata(Builder builder) {
        this.metadata = MapUtils.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    public static Builder builder() {
        return new Builder();
    }

    public Optional<Object> valueForKey(String key) {
        return Optional.fromNullable(metadata.get(key));
    }

    /**
     * A key mapped to null counts as absent, the same as a missing key.
     */
    public boolean hasValueForKey(String key) {
        return valueForKey(key).isPresent();
    }


    /**
     * A stored value of another type makes clazz.cast throw ClassCastException; null passes the
     * cast and gives an empty result.
     */
    public <T> Optional<T> valueForKey(String key, Class<T> clazz) {
        return Optional.fromNullable(clazz.cast(metadata.get(key)));
    }

    public static final class Builder {

        private final Map<String, Object> metadata = new HashMap<>();

        private Builder() {
            // empty private constructor
        }

        public Builder add(String key, Object value) {
            metadata.put(key, value);
            return this;
        }

        public VideoServiceMetadata build() {
            return new VideoServiceMetadata(this);
        }
    }

}
