// Stand-in for Crashlytics' CrashlyticsCore (com.crashlytics.android.core, not served here): holds
// the settings its Builder was given; no crash is recorded or reported.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private final boolean disabled;
    private final CrashlyticsListener listener;

    CrashlyticsCore(boolean disabled, CrashlyticsListener listener) {
        this.disabled = disabled;
        this.listener = listener;
    }

    public static class Builder {
        private boolean disabled;
        private CrashlyticsListener listener;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Builder listener(CrashlyticsListener listener) {
            this.listener = listener;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled, listener);
        }
    }
}
