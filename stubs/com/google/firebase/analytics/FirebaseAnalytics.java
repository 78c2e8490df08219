// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics,
// firebase-analytics, not served here): keeps the last logged events in memory (and logs them)
// instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final int MAX_KEPT_EVENTS = 100;

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private final List<LoggedEvent> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * While collection is off, logged events are dropped.
     */
    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        this.collectionEnabled = enabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        if (loggedEvents.size() == MAX_KEPT_EVENTS) {
            loggedEvents.remove(0);
        }
        loggedEvents.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
        Log.i(TAG, "logEvent: " + name + " " + params);
    }

    /**
     * The stand-in's own accessor: the last events logged while collection was on, oldest first.
     */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    /**
     * The stand-in's own accessor, for tests: forgets the kept events.
     */
    public synchronized void clearLoggedEvents() {
        loggedEvents.clear();
    }

    /**
     * The stand-in's own type: one logged event.
     */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }
}
