/*
 * Lists subscription plans with price, name and per-month price, and reports row taps through
 * OnPlanSelectionListener. If the RegCode given to setRegCode is a discount CouponRegCode whose
 * plan list holds the row's plan code, the row shows the original price struck through beside the
 * discounted price and its per-month figure. The adapter copies its current regCode into each
 * holder at bind time, so a new code only affects rows bound later. applyStyles recolors the rows
 * currently attached to the RecyclerView captured in onAttachedToRecyclerView.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.promocode.CouponRegCode;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.britera.framework.core.ui.ViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class PlansRecyclerViewAdapter extends
    RecyclerView.Adapter<PlansRecyclerViewAdapter.PlanViewHolder> {

  private final List<SubscriptionPlan> plans;
  private final SubscriptionPlansScreenView.OnPlanSelectionListener planSelectionListener;
  /**
   * Starts null, so setRegCode must be called before any row is bound, because the holder calls
   * isPresent on it.
   */
  private Optional<RegCode> regCode;

  private RecyclerView recyclerView;

  PlansRecyclerViewAdapter(
      SubscriptionPlansScreenView.OnPlanSelectionListener planSelectionListener) {
    this.planSelectionListener = planSelectionListener;
    plans = new ArrayList<>();
  }

  /**
   * Copies into the adapter's own list, so later changes to the caller's list don't show up;
   * notifyDataSetChanged then rebinds every row.
   */
  void setSubscriptionPlans(List<SubscriptionPlan> plans) {
    this.plans.clear();
    this.plans.addAll(plans);
    notifyDataSetChanged();
  }

  /**
   * Does not notify, so visible rows keep the old code until they are rebound, for example by
   * setSubscriptionPlans.
   */
  public void setRegCode(Optional<RegCode> regCode) {
    this.regCode = regCode;
  }

  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    // Kept only so applyStyles can reach the child rows.
    this.recyclerView = recyclerView;
  }

  @Override public int getItemCount() {
    return plans.size();
  }

  @Override public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    View itemView = layoutInflater.inflate(R.layout.plans_recyclerview_item, parent, false);
    return new PlanViewHolder(itemView);
  }

  @Override public void onBindViewHolder(PlanViewHolder holder, int position) {
    final SubscriptionPlan plan = plans.get(position);
    // Must come before updateWithSubscriptionPlan, which reads the holder's discountRegCode.
    holder.setDiscountRegCode(regCode);
    holder.updateWithSubscriptionPlan(plan);
    // The listener is replaced on every bind, so a recycled holder reports the plan at its current
    // position.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        planSelectionListener.onSubscriptionPlanSelected(plan);
      }
    });
  }

  void applyStyles(BriteraAppearance appearance) {
    if (recyclerView != null) {
      // Only attached children are styled; rows created after this call are not styled here.
      for (int i = 0; i < recyclerView.getChildCount(); i++) {
        PlanViewHolder holder = (PlanViewHolder) recyclerView.getChildViewHolder(
            recyclerView.getChildAt(i)
        );
        holder.applyStyles(appearance);
      }
    }
  }

  static final class PlanViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameTextView;
    private final TextView priceTextView;
    private final TextView pricePerMonthTextView;
    private final TextView prePriceTextView;
    private final TextView discountPriceTextView;

    private Optional<RegCode> discountRegCode;

    PlanViewHolder(View itemView) {
      super(itemView);
      ViewBinder viewBinder = ViewBinder.of(itemView);
      priceTextView = viewBinder.findView(R.id.price_text_view);
      nameTextView = viewBinder.findView(R.id.name_text_view);
      pricePerMonthTextView = viewBinder.findView(R.id.price_per_month_text_view);
      prePriceTextView = viewBinder.findView(R.id.pre_price_text_view);
      discountPriceTextView = viewBinder.findView(R.id.discount_price_text_view);
    }

    public void setDiscountRegCode(Optional<RegCode> discountRegCode) {
      this.discountRegCode = discountRegCode;
    }

    void applyStyles(BriteraAppearance appearance) {
      // The cast requires the item layout's background to be a GradientDrawable.
      GradientDrawable backgroundDrawable = (GradientDrawable) itemView.getBackground();
      backgroundDrawable.setColor(appearance.getButtonBackgroundColor().toPackedInt());
    }

    void updateWithSubscriptionPlan(SubscriptionPlan plan) {

      // The int cast cuts off the cents, e.g. 59.99 with currency "$" shows as "$59".
      int originalValue = (int) plan.getPriceInDollars();
      priceTextView.setText(
          String.format("%s%s", plan.getCurrency(), String.valueOf(originalValue))
      );

      nameTextView.setText(plan.getName());

      pricePerMonthTextView.setText(
          formatPricePerMonth(plan)
      );

      // Holders are recycled, so the strike-through and discount text from an earlier discounted
      // plan must be cleared before this plan is checked.
      prePriceTextView.setText("");
      prePriceTextView.setPaintFlags(
          prePriceTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
      discountPriceTextView.setText("");

      if (discountRegCode.isPresent()) {
        if (discountRegCode.get().isDiscount()) {
          if (discountRegCode.get() instanceof CouponRegCode) {
            boolean isPlanEligibleForPromocode = false;

            // A plan is eligible only if some plan in the coupon has an equal code.
            for (SubscriptionPlan duplicatePlan : discountRegCode.get().getPlans()) {
              if (duplicatePlan.getCode().equals(plan.getCode())) {
                isPlanEligibleForPromocode = true;
                break;
              }
            }

            if (isPlanEligibleForPromocode) {
              int preValue = (int) plan.getPriceInDollars();
              double discountedValue = discountRegCode.get().applyDiscount(plan.getPriceInDollars());

              // The normal price is blanked, so only the struck-through old price and the
              // discounted price show.
              priceTextView.setText("");

              prePriceTextView.setText(
                  String.format("%s%s", plan.getCurrency(), String.valueOf(preValue))
              );

              prePriceTextView.setPaintFlags(
                  prePriceTextView.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);

              discountPriceTextView.setText(
                  String.format("%s%s", plan.getCurrency(), formatDouble(discountedValue))
              );

              nameTextView.setText(plan.getName());

              pricePerMonthTextView.setText(
                  formatPricePerMonth(plan, discountedValue)
              );
            }
          }
        }
      }
    }

    /**
     * The price is cut to an int and divided with integer division, e.g. 59.99 over 12 months
     * gives 59 / 12 = 4; zero months throws ArithmeticException.
     */
    private String formatPricePerMonth(SubscriptionPlan plan) {
      return formatPricePerMonth(plan, (int) plan.getPriceInDollars());
    }

    private String formatPricePerMonth(SubscriptionPlan plan, int priceInDollars) {
      int pricePerMonth = priceInDollars / plan.getNumberOfMonths();
      return plan.getCurrency() + String.valueOf(pricePerMonth) + " / " + Sdk.getInstance()
          .getLanguageManager()
          .getLocalizedString(R.string.months);
    }

    /**
     * Uses double division, e.g. 47.99 over 12 months is 3.999…, which formatDouble shows as "4".
     */
    private String formatPricePerMonth(SubscriptionPlan plan, double discountedPrice) {
      return plan.getCurrency() + formatDouble(discountedPrice / plan.getNumberOfMonths()) + " / "
          + Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.months);
    }

    /**
     * Formats with Locale.ENGLISH so the decimal separator is always a dot, then strips ".00",
     * e.g. 36.0 gives "36.00" then "36", while 35.5 stays "35.50". Any exception yields an empty
     * string.
     */
    private String formatDouble(double doubleValue) {
      try {

        String formattedDoubleWithUSLocale = String.format(Locale.ENGLISH, "%.2f", doubleValue);
        return formattedDoubleWithUSLocale.replaceAll("\\.00|\\.0$", "");
      } catch (Exception e) {
        return "";
      }
    }
  }
}
