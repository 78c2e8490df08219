// Stand-in for Answers' CustomEvent (com.crashlytics.android.answers, not served here): a named
// event with its attributes.
package com.crashlytics.android.answers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String eventName;
    private final Map<String, Object> customAttributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        return this;
    }

    /**
     * The stand-in's own accessor: the name given to the constructor.
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * The stand-in's own accessor: the attributes put so far, in the order put.
     */
    public Map<String, Object> getCustomAttributes() {
        return Collections.unmodifiableMap(customAttributes);
    }

    @Override
    public String toString() {
        return eventName + " " + customAttributes;
    }
}
