/*
 * Customer-support screen that shows a static layout and hands the toolbar back arrow to a
 * Delegate. Apart from the toolbar setup it has no logic.
 */
package io.britera.android.patient.modules.account;

import android.content.Context;
import androidx.core.content.ContextCompat;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.screen.BaseScreen;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;

import io.britera.android.patient.R;

public final class PatientCustomerSupportScreen extends BaseScreen<PatientCustomerSupportScreenView> {

    private final Delegate screenDelegate;

    public PatientCustomerSupportScreen(Delegate screenDelegate) {
        // No null check is made here; the delegate is first dereferenced when the back arrow is
        // tapped.
        this.screenDelegate = screenDelegate;
    }

    @Override
    protected PatientCustomerSupportScreenView createView(Context context) {
        return new PatientCustomerSupportScreenView(context);
    }

    @Override
    public ScreenToolbarConfig getToolbarConfig() {
        // The toolbar has a white title and a white back arrow on the actionbar_color background,
        // the same setup as the other account screens.
        return ScreenToolbarConfig.with()
                .title(getString(R.string.customer_support))
                .titleColor(Color.WHITE)
                .leftSideIcon(ContextCompat.getDrawable(getActivity(), R.drawable.arrow_back_white), new Action() {
                    @Override
                    public void run() {
                        screenDelegate.onBackArrowClick();
                    }
                }).backgroundColor(Color.ofResId(getActivity(), R.color.actionbar_color))
                .build();
    }

    /**
     * No appearance styling is applied. Colors come only from the toolbar config and the layout.
     */
    @Override
    protected void applyStyles(BriteraAppearance briteraAppearance) {
    }

    public interface Delegate {

        void onBackArrowClick();

    }
}
