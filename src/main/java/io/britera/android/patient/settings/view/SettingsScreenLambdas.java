/*
 * Holds the two singleton composable bodies wrapped as ComposableLambda instances, each registered
 * under the key its own traceEventStart call uses.
 */
package io.britera.android.patient.settings.view;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class SettingsScreenLambdas {
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(-1161652656, false, SettingsScreenLambda1.INSTANCE);
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(1915542545, false, SettingsScreenBackIconLambda2.INSTANCE);
}
