/*
 * Implements AnalyticsKit on top of Firebase Analytics. Each screen report becomes a page-open
 * event, and the screen name is carried as a Bundle string parameter.
 */
package io.britera.android.patient.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Implements {@link AnalyticsKit} interface using {@link FirebaseAnalytics firebase analytics} as a provider for
 * analytics capabilities.
 */
public final class FirebaseAnalyticsKit implements AnalyticsKit {

    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsKit(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public void reportScreenOpened(ScreenType type) {
        // Only screen types present in PAGE_TYPE_TO_PAGE_NAME_MAP get a name. A type that isn't
        // mapped reaches the string overload as null.
        reportScreenOpened(PAGE_TYPE_TO_PAGE_NAME_MAP.get(type));
    }

    @Override
    public void reportScreenOpened(String screenName) {
        AnalyticParams params = AnalyticParams.builder()
                .addStringParam(Param.ScreenName, screenName)
                .build();
        logEvent(Event.PageOpened, params);
    }

    @Override
    public void reportPatientSessionStarted() {

    }

    private void logEvent(Event event) {
        logEvent(event, AnalyticParams.EMPTY);
    }

    private void logEvent(Event event, AnalyticParams params) {
        // Event and parameter names come from the enums' toString values.
        firebaseAnalytics.logEvent(event.toString(),
                params.toBundle());
    }

}
