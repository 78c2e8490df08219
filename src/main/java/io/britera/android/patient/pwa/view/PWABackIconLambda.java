/*
 * A singleton composable block that draws the back-arrow icon. It loads the ic_arrow_back_24
 * vector resource, gives it the content description "Back" for accessibility services, and sizes
 * it through a modifier chain. PWAScreenComposables.lambda2 wraps it, and PWAScreenLambdas kind 0
 * uses that lambda as an IconButton's content. When skipping, it jumps to its group end without
 * drawing.
 */
package io.britera.android.patient.pwa.view;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.res.VectorResources_androidKt;
import androidx.compose.ui.unit.Dp;

import io.britera.android.patient.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PWABackIconLambda implements Function2 {

    public static final PWABackIconLambda INSTANCE = new PWABackIconLambda();

    @Override
    public Object invoke(Object a, Object b) {
        Composer composer = (Composer) a;
        int intValue = ((Number) b).intValue();
        if ((intValue & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(19341189, intValue, -1, "io.britera.android.patient.pwa.view.ComposableSingletons$PWAScreenKt.lambda-2.<anonymous> (PWAScreen.kt:68)");
            }
            // The modifier applies 1 dp of padding first and a 24 dp size inside it, so the vector
            // is drawn at 24 dp and takes 26 dp across in all.
            IconKt.Icon_ww6aTOc(
                VectorResources_androidKt.vectorResource(ImageVector.Companion, R.drawable.ic_arrow_back_24, composer, 6),
                "Back",
                SizeKt.size_3ABfNKs(PaddingKt.padding_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(1)), Dp.constructor_impl(24)),
                0L,
                composer,
                432,
                8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
