// Stand-in for Crashlytics' CrashlyticsListener (com.crashlytics.android.core, not served here).
package com.crashlytics.android.core;

public interface CrashlyticsListener {

    /**
     * Called when a crash of the previous run was found. The stand-in keeps no crash reports, so
     * it never calls this.
     */
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
