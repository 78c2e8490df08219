/*
 * Composes the main screen by calling AppTheme.Theme with two false arguments and
 * MainActivityComposables.lambda2 as its content, wrapped in optional trace events. Callers reach
 * it through MainActivityComposables.lambda3.
 */
package io.britera.android.patient;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.theme.AppTheme;

public final class MainContentLambda implements Function2 {

    public static final MainContentLambda INSTANCE = new MainContentLambda();

    @Override
    public Object invoke(Object a, Object b) {
        Composer composer = (Composer) a;
        int intValue = ((Number) b).intValue();
        // The body runs unless the low two bits of the flags equal 2 and the composer is skipping.
        // Flags 2 while skipping jumps to the group end; flags 3, or flags 2 while not skipping,
        // composes the theme.
        if ((intValue & 3) != 2 || !composer.getSkipping()) {
            // Start and end trace events are emitted only while a trace is running, and the two
            // checks must stay paired around the body.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(923006542, intValue, -1, "io.britera.android.patient.ComposableSingletons$MainActivityKt.lambda-3.<anonymous> (MainActivity.kt:20)");
            }
            AppTheme.Theme(false, false, MainActivityComposables.lambda2, composer, 384);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
