/*
 * Composable body, kept as a stateless singleton, that draws the back icon: a vector resource with
 * content description "Back", padded by 1 dp and sized 24 dp. SettingsScreenLambdas wraps INSTANCE
 * under the same key that this body passes to traceEventStart.
 */
package io.britera.android.patient.settings.view;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.res.VectorResources_androidKt;
import androidx.compose.ui.unit.Dp;
import j2.p_2;
import t2.e_2;

public final class SettingsScreenBackIconLambda2 implements e_2 {
    public static final SettingsScreenBackIconLambda2 INSTANCE = new SettingsScreenBackIconLambda2();

    // ComposableSingletons$SettingsScreenKt.lambda-2.<anonymous> (SettingsScreen.kt:122)
    @Override
    public final Object invoke(Object iComposer, Object iNum) {
        Composer composer = (Composer) iComposer;
        int changed = ((Number) iNum).intValue();
        // Skips the whole body only when the low two bits of changed equal 2 and the composer
        // allows skipping. For example, changed 6 gives 6 & 3 = 2 and may skip, while changed 3
        // gives 3 and draws.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1915542545, changed, -1, "io.britera.android.patient.settings.view.ComposableSingletons$SettingsScreenKt.lambda-2.<anonymous> (SettingsScreen.kt:122)");
            }
            // Padding is applied before size, so the 1 dp padding sits outside the 24 dp icon box.
            IconKt.Icon_ww6aTOc(VectorResources_androidKt.vectorResource(ImageVector.Companion, 2131165363, composer, 6), "Back", SizeKt.size_3ABfNKs(PaddingKt.padding_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(1)), Dp.constructor_impl(24)), 0L, composer, 432, 8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return p_2.a;
    }
}
