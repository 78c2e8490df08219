/*
 * A Function2 composable block whose kind, fixed at construction, selects one of three bodies that
 * share target. Kind 0 draws an IconButton with target as its click handler and the back arrow as
 * content. Kind 1 does the same with the settings screen's icon. Any other kind builds the
 * settings screen for a SettingsActivity. Each body first applies the same skip test on the low
 * two bits of the flags. Target is cast only inside its own branch, so a target of the wrong type
 * fails only when that branch composes.
 */
package io.britera.android.patient.pwa.view;

import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import io.britera.android.patient.settings.view.SettingsActionHandler;
import io.britera.android.patient.settings.view.SettingsActivity;
import io.britera.android.patient.settings.view.SettingsClickAction;
import io.britera.android.patient.settings.view.SettingsScreenKt;
import io.britera.android.patient.settings.view.SettingsScreenLambdas;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import settings.viewmodel.SettingsViewModel;

public final class PWAScreenLambdas implements Function2 {

    /**
     * Fixed per instance; every value other than 0 and 1 falls through to the settings-screen
     * branch.
     */
    public final int kind;
    public final Object target;

    public PWAScreenLambdas(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object a, Object b) {
        int intValue;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) a;
                intValue = ((Number) b).intValue();
                // Flags of 2 with a skipping composer jump past this group; any other combination
                // composes the button.
                if ((intValue & 3) != 2 || !composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1585266178, intValue, -1, "io.britera.android.patient.pwa.view.FEScreen.<anonymous>.<anonymous> (PWAScreen.kt:67)");
                    }
                    // PWAScreenComposables.lambda2 supplies the button content, so this button
                    // shows the back arrow, and a click calls target directly.
                    IconButtonKt.IconButton((Function0) target, null, false, null, null, PWAScreenComposables.lambda2, composer, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            case 1:
                Composer composer2 = (Composer) a;
                intValue = ((Number) b).intValue();
                if ((intValue & 3) != 2 || !composer2.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(763164302, intValue, -1, "io.britera.android.patient.settings.view.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:119)");
                    }
                    // Built like kind 0, except that the content comes from
                    // SettingsScreenLambdas.lambda2.
                    IconButtonKt.IconButton((Function0) target, null, false, null, null, SettingsScreenLambdas.lambda2, composer2, 196608, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            default:
                Composer composer3 = (Composer) a;
                intValue = ((Number) b).intValue();
                if ((intValue & 3) != 2 || !composer3.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(947899096, intValue, -1, "io.britera.android.patient.settings.view.SettingsActivity.onCreate.<anonymous> (SettingsActivity.kt:31)");
                    }
                    int defaultArg = SettingsActivity.defaultArg;
                    SettingsActivity activity = (SettingsActivity) target;
                    // The view model is read on every composition and handed straight to
                    // SettingsScreen without being remembered.
                    SettingsViewModel viewModel = activity.getViewModel();
                    // Each of the four callbacks is cached in its own replace group with a
                    // distinct key. Inside a group, changedInstance stores the activity in one
                    // slot and rememberedValue reads the next, so the pair must stay in this
                    // order. Each group must also be closed by endReplaceGroup before the next one
                    // starts.
                    composer3.startReplaceGroup(2026152669);
                    boolean changedInstance = composer3.changedInstance(activity);
                    Object actionHandlerValue = composer3.rememberedValue();
                    // A new SettingsActionHandler is made on the first composition, when the slot
                    // still holds the empty marker, or when the activity instance differs from the
                    // one stored last time. Otherwise the cached handler is reused, so
                    // SettingsScreen receives the same function object across recompositions.
                    if (changedInstance || actionHandlerValue == Composer.Companion_2.getEmpty()) {
                        actionHandlerValue = new SettingsActionHandler(activity, 0);
                        composer3.updateRememberedValue(actionHandlerValue);
                    }
                    Function1 actionHandler = (Function1) actionHandlerValue;
                    composer3.endReplaceGroup();
                    composer3.startReplaceGroup(2026165955);
                    boolean changedFirstClick = composer3.changedInstance(activity);
                    Object firstClickValue = composer3.rememberedValue();
                    // Same rule for the kind 0 click action: it is rebuilt only for a new activity
                    // instance or an empty slot.
                    if (changedFirstClick || firstClickValue == Composer.Companion_2.getEmpty()) {
                        firstClickValue = new SettingsClickAction(activity, 0);
                        composer3.updateRememberedValue(firstClickValue);
                    }
                    Function0 firstClick = (Function0) firstClickValue;
                    composer3.endReplaceGroup();
                    composer3.startReplaceGroup(2026169467);
                    boolean changedSecondClick = composer3.changedInstance(activity);
                    Object secondClickValue = composer3.rememberedValue();
                    if (changedSecondClick || secondClickValue == Composer.Companion_2.getEmpty()) {
                        // The second click action differs from the first only by kind 1, and both
                        // capture the same activity.
                        secondClickValue = new SettingsClickAction(activity, 1);
                        composer3.updateRememberedValue(secondClickValue);
                    }
                    Function0 secondClick = (Function0) secondClickValue;
                    composer3.endReplaceGroup();
                    composer3.startReplaceGroup(2026173928);
                    boolean changedSecondHandler = composer3.changedInstance(activity);
                    Object secondHandlerValue = composer3.rememberedValue();
                    if (changedSecondHandler || secondHandlerValue == Composer.Companion_2.getEmpty()) {
                        // The kind 1 handler is built and cached the same way as the first
                        // handler, in its own group.
                        secondHandlerValue = new SettingsActionHandler(activity, 1);
                        composer3.updateRememberedValue(secondHandlerValue);
                    }
                    Function1 secondHandler = (Function1) secondHandlerValue;
                    composer3.endReplaceGroup();
                    // Arguments go in the order view model, handler 0, click 0, click 1, handler
                    // 1, with a changed-flags word of 0.
                    SettingsScreenKt.SettingsScreen(
                        viewModel, actionHandler, firstClick, secondClick, secondHandler,
                        composer3, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer3.skipToGroupEnd();
                }
                return unit;
        }
    }
}
