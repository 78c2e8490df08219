/*
 * Account menu screen. It shows the account page and forwards each button tap, the toolbar back
 * arrow and the system back key to a Delegate supplied at construction. The view calls the
 * package-private forwarding methods, which pass straight through, so every navigation choice is
 * made by the delegate.
 */
package io.britera.android.patient.modules.account;

import android.content.Context;
import androidx.core.content.ContextCompat;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.screen.BaseScreen;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;

import io.britera.android.patient.R;

public final class PatientAccountFacadeScreen extends BaseScreen<PatientAccountFacadeScreenView> {

    private final Delegate screenDelegate;

    public PatientAccountFacadeScreen(Delegate screenDelegate) {
        // checkNotNull rejects a null delegate here, at construction, instead of at the first tap.
        this.screenDelegate = Preconditions.checkNotNull(screenDelegate);
    }

    @Override
    protected PatientAccountFacadeScreenView createView(Context context) {
        return new PatientAccountFacadeScreenView(context);
    }

    @Override
    public ScreenToolbarConfig getToolbarConfig() {
        return ScreenToolbarConfig.with()
                .title(getString(R.string.account_string))
                .titleColor(Color.WHITE)
                .leftSideIcon(ContextCompat.getDrawable(getActivity(), R.drawable.arrow_back_white), new Action() {
                    @Override
                    public void run() {
                        screenDelegate.onBackPress();
                    }
                }).backgroundColor(Color.ofResId(getActivity(), R.color.actionbar_color))
                .build();
    }

    @Override
    protected void applyStyles(BriteraAppearance briteraAppearance) {
    }

    /**
     * Returning true reports the back press as handled, which leaves the navigation to the
     * delegate's onBackPress.
     */
    @Override
    public boolean handleBack() {
        screenDelegate.onBackPress();
        return true;
    }

    /**
     * Called from the button listeners in PatientAccountFacadeScreenView. This method and the two
     * below add no logic of their own.
     */
    void onPasswordChangeButton() {
        this.screenDelegate.onPasswordChangeButton();
    }

    void onUpdateSubscriptionPlan() {
        this.screenDelegate.onUpdateSubscriptionPlan();
    }

    void onCustomerSupport() {
        this.screenDelegate.onCustomerSupport();
    }

    /**
     * Implemented by the owner of this screen to carry out the back navigation and each of the
     * three menu choices.
     */
    public interface Delegate {

        void onBackPress();

        void onPasswordChangeButton();

        void onUpdateSubscriptionPlan();

        void onCustomerSupport();
    }
}
