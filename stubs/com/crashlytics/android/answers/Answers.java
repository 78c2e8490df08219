// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, not served here): logCustom
// keeps the last events in memory (and logs them) instead of sending them.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final String TAG = "Answers";
    private static final int MAX_KEPT_EVENTS = 100;

    private static final Answers instance = new Answers();

    private final List<CustomEvent> loggedEvents = new ArrayList<>();

    private Answers() {
    }

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void logCustom(CustomEvent event) {
        if (loggedEvents.size() == MAX_KEPT_EVENTS) {
            loggedEvents.remove(0);
        }
        loggedEvents.add(event);
        Log.i(TAG, "logCustom: " + event);
    }

    /**
     * The stand-in's own accessor: the last events passed to logCustom, oldest first.
     */
    public synchronized List<CustomEvent> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    /**
     * The stand-in's own accessor, for tests: forgets the kept events.
     */
    public synchronized void clearLoggedEvents() {
        loggedEvents.clear();
    }
}
