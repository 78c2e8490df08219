/*
 * A Function0 that changes one permission-dialog flag on viewModel, chosen by kind at
 * construction. Kind 0 hides the denied alert, 1 hides the explanation alert, and any other value
 * shows the denied alert. Each change goes through the view model's setter, so the other UI flags
 * are kept.
 */
package io.britera.android.patient.pwa.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PWAVisibilityAction implements Function0 {

    public final int kind;
    public final PWAViewModel viewModel;

    public PWAVisibilityAction(PWAViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                this.viewModel.setShowPermissionDeniedAlert(false);
                return Unit.INSTANCE;
            case 1:
                this.viewModel.setShowPermissionExplanationAlert(false);
                return Unit.INSTANCE;
            default:
                this.viewModel.setShowPermissionDeniedAlert(true);
                return Unit.INSTANCE;
        }
    }
}
