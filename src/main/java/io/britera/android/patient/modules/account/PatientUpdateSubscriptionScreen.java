/*
 * Update-subscription screen that shows a fixed layout and sends the toolbar back arrow to a
 * Delegate. The system back key is not overridden, so BaseScreen's default handling applies to it.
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

public final class PatientUpdateSubscriptionScreen extends BaseScreen<PatientUpdateSubscriptionScreenView> {

    private final Delegate screenDelegate;

    /**
     * The owner implements this to decide where the toolbar back arrow leads.
     */
    public interface Delegate {
        void onBackArrowClick();
    }

    public PatientUpdateSubscriptionScreen(Delegate screenDelegate){
        this.screenDelegate = screenDelegate;
    }

    @Override
    protected PatientUpdateSubscriptionScreenView createView(Context context) {
        return new PatientUpdateSubscriptionScreenView(context);
    }

    @Override
    public ScreenToolbarConfig getToolbarConfig() {
        // The title, colors and back icon come from resources through getActivity(). Tapping the
        // arrow calls the delegate.
        return ScreenToolbarConfig.with()
                .title(getString(R.string.update_subscription_text))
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
     * Left empty, so no appearance styling is applied to this screen.
     */
    @Override
    protected void applyStyles(BriteraAppearance briteraAppearance) {
    }
}
