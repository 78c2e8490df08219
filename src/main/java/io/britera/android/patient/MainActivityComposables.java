/*
 * Holds three shared ComposableLambda instances, each created once when the class loads and each
 * wrapping a singleton Function2. lambda3 wraps MainContentLambda, which in turn places lambda2
 * inside AppTheme.Theme.
 */
package io.britera.android.patient;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class MainActivityComposables {

    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(249245115, false, ContentPaddingLambda.INSTANCE);
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(627202668, false, ScaffoldLambda.INSTANCE);
    /**
     * The key 923006542 equals the one MainContentLambda passes to traceEventStart. The false
     * argument marks the lambda as untracked.
     */
    public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(923006542, false, MainContentLambda.INSTANCE);
}
