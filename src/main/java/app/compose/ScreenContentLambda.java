/*
 * Holds the arguments of one AlertDialogContent call (five label strings, two Function0 actions
 * and a changed-flags word) and repeats that call each time Compose invokes it with a Composer and
 * an Integer. The Integer is only cast, so a null or non-Integer second argument throws; its value
 * is then ignored and the stored flags are used instead.
 */
package app.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenContentLambda implements Function2 {

    public final String firstLabel;
    public final String secondLabel;
    public final String thirdLabel;
    public final String fourthLabel;
    public final String fifthLabel;
    public final Function0 leadingAction;
    public final Function0 trailingAction;
    public final int changedFlags;

    public ScreenContentLambda(String firstLabel, String secondLabel, String thirdLabel, String fourthLabel, String fifthLabel, Function0 leadingAction, Function0 trailingAction, int changedFlags) {
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.fourthLabel = fourthLabel;
        this.fifthLabel = fifthLabel;
        this.leadingAction = leadingAction;
        this.trailingAction = trailingAction;
        this.changedFlags = changedFlags;
    }

    @Override
    public Object invoke(Object a, Object b) {
        Composer composer = (Composer) a;
        ((Integer) b).getClass();
        // Bit 0 is set on the saved flags before they go through updateChangedFlags, so a stored
        // value of 4 is passed on as updateChangedFlags(5). The seven stored values follow in the
        // order the constructor took them.
        AlertDialogsKt.AlertDialogContent(
            this.firstLabel, this.secondLabel, this.thirdLabel, this.fourthLabel, this.fifthLabel,
            this.leadingAction, this.trailingAction, composer,
            RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
