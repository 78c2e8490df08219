/*
 * A singleton composable block that emits no UI. When it runs it only brackets an empty body with
 * trace events, and when told to skip it jumps to the end of its group.
 * PWAScreenComposables.lambda1 wraps it under the same key it uses for tracing.
 */
package io.britera.android.patient.pwa.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class EmptyPWALambda implements Function2 {

    public static final EmptyPWALambda INSTANCE = new EmptyPWALambda();

    @Override
    public Object invoke(Object a, Object b) {
        Composer composer = (Composer) a;
        int intValue = ((Number) b).intValue();
        // Low flag bits of 2 with a skipping composer take the else branch; any other combination
        // runs the empty body.
        if ((intValue & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(694191556, intValue, -1, "io.britera.android.patient.pwa.view.ComposableSingletons$PWAScreenKt.lambda-1.<anonymous> (PWAScreen.kt:65)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
