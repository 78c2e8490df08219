package io.britera.android.patient.analytics;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

/**
 * Analytics capabilities exposed by the patient app.
 * Can be used to communicate with specific analytics services
 * such as firebase.
 */
public interface AnalyticsKit {
    /**
     * Lists defined {@link Event pre-defined analytics events}.
     */
    enum Event {
        /**
         * toString gives the name sent to the provider. Renaming a constant leaves reports
         * unchanged, but editing the string changes the reported event name.
         */
        PageOpened("page_open"),
        PatientSessionStarted("SessionStarted");

        private final String asString;

        @Override
        public String toString() {
            return asString;
        }

        Event(final String asString) {
            this.asString = asString;
        }
    }

    /**
     * Lists values that can be used as {@link String} {@link AnalyticParams analytics params}.
     */
    enum Param {
        /**
         * As with Event, the string, not the constant name, becomes the parameter key.
         */
        ScreenName("screen_name"),
        StarsCount("stars_count");

        private String asString;

        Param(String asString) {
            this.asString = asString;
        }

        @Override
        public String toString() {
            return asString;
        }
    }

    /**
     * Provides a typesafe way to define screen names
     * that can be used while reporting page opens
     * with {@link AnalyticsKit#reportScreenOpened(ScreenType)}.
     */
    enum ScreenType {
        Home
    }

    /**
     * String key/value pairs sent with one event. Build instances only through the builder or
     * EMPTY.
     */
    final class AnalyticParams {
        public static final AnalyticParams EMPTY = new AnalyticParams(new HashMap<String, String>());


        private static AnalyticParams ofMap(Map<String, String> map) {
            return builder().addAll(map).build();
        }

        private final Map<String, String> accumulatedValues;

        private AnalyticParams(Map<String, String> accumulatedValues) {
            this.accumulatedValues = accumulatedValues;
        }

        /**
         * A read-only view, not a copy. Later changes to the backing map show through it.
         */
        public Map<String, String> toMap() {
            return MapUtils.unmodifiableMap(accumulatedValues);
        }

        public Bundle toBundle() {
            Bundle result = new Bundle();
            // Every value is stored as a String extra. A null value is stored as a null string.
            for (Map.Entry<String, String> paramToValue : accumulatedValues.entrySet()) {
                result.putString(paramToValue.getKey(), paramToValue.getValue());
            }
            return result;
        }

        public static Builder builder() {
            return new Builder();
        }

        public final static class Builder {
            private final Map<String, String> accumulator = new HashMap<>();

            private Builder() {
            }

            /**
             * A later value for the same key replaces the earlier one. A Param and a raw key with
             * the same text share one entry.
             */
            public Builder addStringParam(final Param param, String value) {
                accumulator.put(param.toString(), value);
                return this;
            }

            public Builder addStringParam(String key, String value) {
                accumulator.put(key, value);
                return this;
            }

            public Builder addAll(Map<String, String> params) {
                accumulator.putAll(params);
                return this;
            }

            public AnalyticParams build() {
                // The builder's own map is handed over without copying.
                return new AnalyticParams(accumulator);
            }
        }
    }

    /**
     * A ScreenType with no entry here maps to a null screen name.
     */
    static final Map<ScreenType, String> PAGE_TYPE_TO_PAGE_NAME_MAP = new HashMap<ScreenType, String>() {{
        put(ScreenType.Home, "HomeScreen");
    }};

    /**
     * Report generic screen opening by screen name
     */
    void reportScreenOpened(String screenName);

    /**
     * Report screen
     *
     * @param screenType type of the opened screen
     */
    void reportScreenOpened(ScreenType screenType);

    /**
     * Report patient session start
     */
    void reportPatientSessionStarted();
}
