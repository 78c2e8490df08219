/*
 * Holds two shared ComposableLambda instances built once at class load: lambda1 around the empty
 * block and lambda2 around the back-icon block. Each uses as its key the same number its block
 * passes to traceEventStart.
 */
package io.britera.android.patient.pwa.view;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class PWAScreenComposables {

    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(694191556, false, EmptyPWALambda.INSTANCE);
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(19341189, false, PWABackIconLambda.INSTANCE);
}
