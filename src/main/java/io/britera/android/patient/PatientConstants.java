/*
 * Holds constants used across the app: a shared request timeout, and a read-only map from US state
 * names to postal codes. The map is built once in a static initializer.
 */
package io.britera.android.patient;

import com.nortadex.britera.framework.core.model.TimeInterval;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Constants of the patient app.
 */
public final class PatientConstants {

    /**
     * Connect, write and read timeout of every HTTP request.
     */
    public static final TimeInterval REQUEST_TIMEOUT = TimeInterval.ofSeconds(30);

    /**
     * US state name (as listed in R.array.states) to its two-letter postal abbreviation.
     */
    public static final Map<String, String> USA_STATES_ABBREVIATIONS;

    static {
        // LinkedHashMap keeps insertion order. Iterating the map therefore gives the names
        // alphabetically, with the District of Columbia between Delaware and Florida. The map has
        // 51 entries in all.
        Map<String, String> states = new LinkedHashMap<>();
        states.put("Alabama", "AL");
        states.put("Alaska", "AK");
        states.put("Arizona", "AZ");
        states.put("Arkansas", "AR");
        states.put("California", "CA");
        states.put("Colorado", "CO");
        states.put("Connecticut", "CT");
        states.put("Delaware", "DE");
        // The District of Columbia is listed even though it is not a state, so looking up its name
        // also returns a code.
        states.put("District of Columbia", "DC");
        states.put("Florida", "FL");
        states.put("Georgia", "GA");
        states.put("Hawaii", "HI");
        states.put("Idaho", "ID");
        states.put("Illinois", "IL");
        states.put("Indiana", "IN");
        states.put("Iowa", "IA");
        states.put("Kansas", "KS");
        states.put("Kentucky", "KY");
        states.put("Louisiana", "LA");
        states.put("Maine", "ME");
        states.put("Maryland", "MD");
        states.put("Massachusetts", "MA");
        states.put("Michigan", "MI");
        states.put("Minnesota", "MN");
        states.put("Mississippi", "MS");
        states.put("Missouri", "MO");
        states.put("Montana", "MT");
        states.put("Nebraska", "NE");
        states.put("Nevada", "NV");
        states.put("New Hampshire", "NH");
        states.put("New Jersey", "NJ");
        states.put("New Mexico", "NM");
        states.put("New York", "NY");
        states.put("North Carolina", "NC");
        states.put("North Dakota", "ND");
        states.put("Ohio", "OH");
        states.put("Oklahoma", "OK");
        states.put("Oregon", "OR");
        states.put("Pennsylvania", "PA");
        states.put("Rhode Island", "RI");
        states.put("South Carolina", "SC");
        states.put("South Dakota", "SD");
        states.put("Tennessee", "TN");
        states.put("Texas", "TX");
        states.put("Utah", "UT");
        states.put("Vermont", "VT");
        states.put("Virginia", "VA");
        states.put("Washington", "WA");
        states.put("West Virginia", "WV");
        states.put("Wisconsin", "WI");
        states.put("Wyoming", "WY");
        // The map is wrapped as unmodifiable, so calling put or remove on the shared map throws
        // UnsupportedOperationException. Lookups match exactly and are case-sensitive:
        // get("Texas") returns "TX", while get("texas") returns null.
        USA_STATES_ABBREVIATIONS = Collections.unmodifiableMap(states);
    }

    /**
     * The class only holds static constants and is never instantiated.
     */
    private PatientConstants() {
    }
}
