/*
 * Shows the subscription plans in a vertical RecyclerView backed by PlansRecyclerViewAdapter. The
 * constructor inflates the layout and binds the hint, footer and list views. It then creates the
 * adapter with the selection listener and reg code, and finally fills in the localized text. The
 * screen supplies plans through setSubscriptionPlans and colors through applyStyles, and both are
 * forwarded to the adapter.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

import java.util.List;

public final class SubscriptionPlansScreenView extends BaseScreenView<SubscriptionPlansSdkScreen> {

    private TextView hintTextView;
    private TextView footerTextView;
    private RecyclerView plansRecyclerView;
    private PlansRecyclerViewAdapter plansRecyclerViewAdapter;

    public SubscriptionPlansScreenView(Context context, OnPlanSelectionListener onPlanSelectedListener) {
        // Passes null as the reg code, so the adapter's setRegCode receives null rather than an
        // absent Optional.
        this(context, onPlanSelectedListener, null);
    }

    public SubscriptionPlansScreenView(
            Context context,
            OnPlanSelectionListener onPlanSelectedListener,
            Optional<RegCode> regCodeOptional
    ) {
        super(context);
        inflate(context, R.layout.signup_plans_screen, this);
        bind();
        initRecyclerView(context, onPlanSelectedListener, regCodeOptional);
        updateText();
    }

    public void setSubscriptionPlans(List<SubscriptionPlan> subscriptionPlans) {
        plansRecyclerViewAdapter.setSubscriptionPlans(subscriptionPlans);
    }

    void applyStyles(BriteraAppearance appearance) {
        plansRecyclerViewAdapter.applyStyles(appearance);

        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());

        hintTextView.setTextColor(appearance.getTextColor().toPackedInt());
        footerTextView.setTextColor(appearance.getTextColor().toPackedInt());
    }

    private void bind() {
        ViewBinder binder = ViewBinder.of(this);

        hintTextView = binder.findView(R.id.hint_text_view);
        footerTextView = binder.findView(R.id.footer_text_view);

        plansRecyclerView = binder.findView(R.id.plans_recycler_view);
    }

    private void initRecyclerView(
            Context context,
            OnPlanSelectionListener onPlanSelectedListener,
            Optional<RegCode> regCodeOptional
    ) {
        // Must run after bind, because plansRecyclerView comes from the inflated layout.
        plansRecyclerViewAdapter = new PlansRecyclerViewAdapter(onPlanSelectedListener);
        plansRecyclerViewAdapter.setRegCode(regCodeOptional);
        plansRecyclerView.setAdapter(plansRecyclerViewAdapter);
        // Tells RecyclerView that adapter changes never change the list's own size, so item
        // updates need not lay out the RecyclerView itself again.
        plansRecyclerView.setHasFixedSize(true);
        plansRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Runs only from the constructor, so these strings are not refreshed if the language changes
     * while the view exists. The hint takes the consultant type's plural description in lower
     * case, and the footer takes the app title.
     */
    private void updateText() {
        String hintText = String.format(
                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.plans_general_hint),
                Sdk.getInstance().getConsultantType().getDescriptionPlural().toLowerCase()
        );
        hintTextView.setText(hintText);
        String footerText = String.format(
                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.plans_footer),
                Sdk.getInstance().getBriteraSettings().getAppTitle()
        );
        footerTextView.setText(footerText);
    }

    /**
     * Handed to PlansRecyclerViewAdapter at construction and receives the chosen SubscriptionPlan.
     */
    interface OnPlanSelectionListener {
        void onSubscriptionPlanSelected(SubscriptionPlan subscriptionPlan);
    }
}
