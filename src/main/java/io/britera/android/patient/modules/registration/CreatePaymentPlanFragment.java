/*
 * Shows the prices of three subscription plans, discounted where a registration code allows it,
 * and passes the plan the user taps on as a PageInfoEntity. createArgs stores the RegCode in a
 * Bundle. parseArguments reads it back and works out which plans the discount covers, and
 * onCreateView formats each plan's price from that state. A tap on a plan's layout goes straight
 * to goToNextPage with no further check.
 */
package io.britera.android.patient.modules.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;

import io.britera.android.patient.R;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Set;

/**
 * <h1>Fragment to create payment plan</h1>
 */
public final class CreatePaymentPlanFragment extends BaseRegistrationFragment<CreatePaymentPlanFragment.PageInfoEntity> {

    /**
     * Bundle key shared by createArgs and parseArguments.
     */
    private static final String ASSOCIATED_CODE_KEY = ".ASSOCIATED_CODE_KEY";

    @OnClick(R.id.month_to_month_layout)
    void onMonthToMonthPaymentClick() {
        // select month plan
        final PageInfoEntity paymentPlan = new PageInfoEntity(SubscriptionPlan.ONE_MONTH_PLAN);

        // go to next registration step
        goToNextPage(paymentPlan);
    }

    @OnClick(R.id.six_month_layout)
    void onSixMonthPaymentClick() {
        // select six months plan
        final PageInfoEntity paymentPlan = new PageInfoEntity(SubscriptionPlan.SIX_MONTHS_PLAN);

        // go to next registration step
        goToNextPage(paymentPlan);
    }

    @OnClick(R.id.year_layout)
    void onYearPaymentClick() {
        // select year plan
        final PageInfoEntity paymentPlan = new PageInfoEntity(SubscriptionPlan.ONE_YEAR_PLAN);

        // go to next registration step
        goToNextPage(paymentPlan);
    }

    @BindView(R.id.one_month_cost_tv) TextView oneMonthCostTV;
    @BindView(R.id.six_months_cost_tv) TextView sixMonthsCostTV;
    @BindView(R.id.one_year_cost_tv) TextView oneYearCostTV;

    private RegCode code;
    /**
     * Starts as NONE, so no plan counts as discounted until parseArguments replaces it.
     */
    private Set<SubscriptionPlan> availablePaymentPlans = SubscriptionPlan.NONE;

    public static Bundle createArgs(RegCode code) {
        final Bundle args = new Bundle();
        args.putSerializable(ASSOCIATED_CODE_KEY, code);
        return args;
    }

    @Override
    public void obtainDependencies() {

    }

    @Override
    public RegistrationPageType getPageType() {
        return RegistrationPageType.CreatePlan;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        code = (RegCode) arguments.getSerializable(ASSOCIATED_CODE_KEY);
        // Depends on code being assigned on the line above.
        availablePaymentPlans = extractAvailableSubscriptionPlans();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_plan, container, false);

        ButterKnife.bind(this, root);
        // Prices come from code and availablePaymentPlans as they stand here; if parseArguments
        // has not run, code is null and every plan shows its full price.
        displayPaymentPlansUiElements();

        return root;
    }

    private void displayPaymentPlansUiElements() {
        oneMonthCostTV.setText(planPrice(SubscriptionPlan.ONE_MONTH_PLAN));
        sixMonthsCostTV.setText(planPrice(SubscriptionPlan.SIX_MONTHS_PLAN));
        oneYearCostTV.setText(planPrice(SubscriptionPlan.ONE_YEAR_PLAN));
    }

    private Set<SubscriptionPlan> extractAvailableSubscriptionPlans() {
        // No code, or a code that is not a discount, leaves every plan at full price.
        if (code == null || !code.isDiscount()) {
            return SubscriptionPlan.NONE;
        }
        // A discount code with an empty plan set applies to every plan.
        return code.getPlans().isEmpty() ? SubscriptionPlan.ALL_PLANS : code.getPlans();
    }

    private String planPrice(SubscriptionPlan plan) {
        double currentCost = plan.getPriceInDollars();
        boolean discountCanBeApplied = availablePaymentPlans.contains(plan);
        // Discounts only plans in availablePaymentPlans; the null check keeps applyDiscount from
        // being called on a missing code.
        double costWithDiscount = code != null && discountCanBeApplied ? code.applyDiscount(currentCost) : currentCost;
        return createPriceNumberFormatter().format(costWithDiscount);
    }

    private static NumberFormat createPriceNumberFormatter() {
        // US currency with exactly two decimals and at least one integer digit: 9.5 formats as
        // '$9.50' and 0.5 as '$0.50'.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        formatter.setMinimumIntegerDigits(1);
        return formatter;
    }

    /**
     * Helps to encapsulate the information entered by the user on this page.
     */
    public static final class PageInfoEntity {
        /**
         * Instance with a null plan.
         */
        public static final PageInfoEntity EMPTY = new PageInfoEntity(null);
        private final SubscriptionPlan subscriptionPlan;

        private PageInfoEntity(final SubscriptionPlan subscriptionPlan) {
            this.subscriptionPlan = subscriptionPlan;
        }

        public SubscriptionPlan getSubscriptionPlan() {
            return subscriptionPlan;
        }
    }
}
