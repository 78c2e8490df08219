/*
 * Composable body, kept as a singleton, that emits nothing. Apart from the skip check, it only
 * opens and closes a trace section, so composing it adds no UI.
 */
package io.britera.android.patient.settings.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import j2.p_2;
import t2.e_2;

public final class SettingsScreenLambda1 implements e_2 {
    public static final SettingsScreenLambda1 INSTANCE = new SettingsScreenLambda1();

    // ComposableSingletons$SettingsScreenKt.lambda-1.<anonymous> (SettingsScreen.kt:108)
    @Override
    public final Object invoke(Object iComposer, Object iNum) {
        Composer composer = (Composer) iComposer;
        int changed = ((Number) iNum).intValue();
        // Same skip test as the back-icon lambda: low two bits equal to 2 and a skipping composer
        // lead to skipToGroupEnd.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1161652656, changed, -1, "io.britera.android.patient.settings.view.ComposableSingletons$SettingsScreenKt.lambda-1.<anonymous> (SettingsScreen.kt:108)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return p_2.a;
    }
}
