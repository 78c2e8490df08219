/*
 * Composable slot that captures a navigation controller, a modifier and change flags. When
 * invoked, it renders ScreenContent.content with them and returns a Unit-like value.
 */
package compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.navigation.A_2;

import j2.UnitHolder;

import functions.ComposableSlot;

public final class ScreenContentLambda implements ComposableSlot {
    public final A_2 $navController;

    public final Modifier $modifier;

    public final int $$changed;

    public ScreenContentLambda(A_2 navController, Modifier modifier, int changed) {
        this.$navController = navController;
        this.$modifier = modifier;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        Composer $composer = (Composer)obj;
        int i = this.$$changed;
        // Setting the lowest bit marks the call as forced, and updateChangedFlags adapts the
        // captured flags before content receives them.
        ScreenContent.content(this.$navController, this.$modifier, $composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return UnitHolder.INSTANCE;
    }
}
