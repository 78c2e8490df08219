/*
 * A ComposableSlot that re-runs AppTheme.Theme with the enabled, selected and content arguments
 * and the change flags it captured at construction, then returns the unit instance.
 */
package app.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import j2.UnitHolder;

import functions.ComposableSlot;

public final class ComposableContent implements ComposableSlot {
    public final boolean enabled;
    public final boolean selected;
    public final ComposableLambda content;
    public final int changedFlags;

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).getClass();

        // The second argument is only checked to be a non-null Integer. Instead of that value, the
        // captured flags are ORed with 1 and passed through updateChangedFlags.
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        AppTheme.Theme(this.enabled, this.selected, this.content, composer, changed);
        return UnitHolder.INSTANCE;
    }

    public ComposableContent(boolean enabled, boolean selected, ComposableLambda content, int changedFlags) {
        super();
        this.enabled = enabled;
        this.selected = selected;
        this.content = content;
        this.changedFlags = changedFlags;
    }
}
