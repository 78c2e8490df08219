/*
 * Sends each AnalyticsKit call on to a list of kits that is fixed at construction. Callers report
 * once, and each kit receives the same event in list order.
 */
package io.britera.android.patient.analytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.ListUtils;

/**
 * Common analytics communication point that  aggregates and composites analytics capabilities
 * exposed by individual {@link AnalyticsKit analytics kits}.
 */
public final class Analytics implements AnalyticsKit {

    private final List<AnalyticsKit> kits;

    /**
     * Copies the given list, so later changes to the caller's list don't reach this object. A null
     * list becomes empty, and every report then does nothing.
     */
    public Analytics(final List<? extends AnalyticsKit> kits) {
        this.kits = new ArrayList<>(ListUtils.emptyIfNull(kits));
    }

    @Override
    public void reportScreenOpened(final String screenName) {
        // Kits are called one after another. An exception thrown by a kit isn't caught here, so
        // the kits after it miss that event.
        IterableUtils.forEach(kits, new Closure<AnalyticsKit>() {
            @Override
            public void execute(final AnalyticsKit analyticsKit) {
                analyticsKit.reportScreenOpened(screenName);
            }
        });
    }

    @Override
    public void reportScreenOpened(final ScreenType screenType) {
        IterableUtils.forEach(kits, new Closure<AnalyticsKit>() {
            @Override
            public void execute(final AnalyticsKit analyticsKit) {
                analyticsKit.reportScreenOpened(screenType);
            }
        });
    }

    @Override
    public void reportPatientSessionStarted() {
        IterableUtils.forEach(kits, new Closure<AnalyticsKit>() {
            @Override
            public void execute(final AnalyticsKit analyticsKit) {
                analyticsKit.reportPatientSessionStarted();
            }
        });
    }
}
