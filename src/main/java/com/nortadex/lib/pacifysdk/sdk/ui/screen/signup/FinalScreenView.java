/*
 * Shows the last sign-up screen: a logo, a congratulations heading, a start button and a
 * description built from either a subscription plan or an organisation registration code.
 * FinalSdkScreen creates this view, calls bindEntity once with its stored plan and code, passes
 * appearance to applyStyles, and calls onLanguageUpdate when the language changes. A tap on the
 * button goes back to the screen through proceedNext. Localized strings and the consultant type
 * are read from the Sdk singleton, not from the screen.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.promocode.OrgRegCode;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

public final class FinalScreenView extends BaseScreenView<FinalSdkScreen> {

    private Button nextButton;
    private TextView congratulationsTextView;
    private TextView descriptionTextView;
    private TextView welcomeTextView;
    private ImageView companyLogo;

    public FinalScreenView(Context context) {
        super(context);
        // The layout must be inflated before bind, because bind looks up its children by id, and
        // onLanguageUpdate needs the bound fields, so these calls must stay in this order.
        inflate(context, R.layout.signup_final_screen, this);
        bind();
        initListeners();
        onLanguageUpdate();
    }

    /**
     * Resets only the button and heading text; this method leaves alone the description set by
     * bindEntity and the welcome text.
     */
    public void onLanguageUpdate() {
        nextButton.setText(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.get_started));
        congratulationsTextView.setText(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.congratulations));
    }

    private void bind() {
        ViewBinder binder = ViewBinder.of(this);
        nextButton = binder.findView(R.id.next_from_intro);
        companyLogo = binder.findView(R.id.company_logo);
        descriptionTextView = binder.findView(R.id.description_text_view);
        welcomeTextView = binder.findView(R.id.welcome_textview);
        congratulationsTextView = binder.findView(R.id.congratulations_textview);
    }

    private void initListeners() {
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().proceedNext();
            }
        });
    }

    /**
     * Builds the description from whichever input applies. A plan takes priority over a code, and
     * the text stays empty when neither applies.
     */
    public void bindEntity(Optional<SubscriptionPlan> plan, Optional<RegCode> regCode) {
        String text = "";
        LanguageManager languageManager = Sdk.getInstance().getLanguageManager();
        // Lowercased so the plural reads mid-sentence in the formatted templates below.
        String consultantType = Sdk.getInstance().getConsultantType().getDescriptionPlural().toLowerCase();
        if (plan.isPresent()) {
            SubscriptionPlan planValue = plan.get();
            String title = Sdk.getInstance().getBriteraSettings().getAppTitle();
            int numberOfMonths = planValue.getNumberOfMonths();
            // Picks the month word by count: a 1-month plan gets month_lowercase, a 3-month plan
            // gets months_lowercase, giving the template (title, 3, months word, consultant type).
            String monthsWord = languageManager.getLocalizedString(numberOfMonths == 1 ?
                    R.string.month_lowercase : R.string.months_lowercase);
            text = String.format(languageManager.getLocalizedString(R.string.final_without_promocode),
                    title, numberOfMonths, monthsWord, consultantType);

        } else if (regCode.isPresent() && regCode.get() instanceof OrgRegCode) {
            // Only an OrgRegCode carries months or free-forever; a gift code leaves the text empty.
            OrgRegCode regCodeValue = (OrgRegCode)regCode.get();
            // Defaults to one month when the code carries no month count, so the singular word is
            // chosen.
            Integer numberOfMonths = 1;
            if (regCodeValue.getNumberOfMonths().isPresent()) {
                numberOfMonths = regCodeValue.getNumberOfMonths().get();
            }
            // Free-forever wins over any month count, and its text takes no format arguments.
            if (regCodeValue.isFreeForever()) {
                text = languageManager.getLocalizedString(R.string.final_free_forever_promocode);
            } else {
                String monthsWord = languageManager.getLocalizedString(numberOfMonths == 1 ?
                        R.string.month_lowercase : R.string.months_lowercase);
                text = String.format(languageManager.getLocalizedString(R.string.final_with_promocode),
                        numberOfMonths, monthsWord, consultantType);
            }
        }
        descriptionTextView.setText(text);
    }

    void applyStyles(BriteraAppearance appearance) {
        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());

        // Prefers the alternate vertical logo and falls back to the standard logo when it is null.
        Drawable logo = appearance.getCompanyLogoAltVertical() != null ?
                appearance.getCompanyLogoAltVertical() : appearance.getCompanyLogo();
        companyLogo.setImageDrawable(logo);
        descriptionTextView.setTextColor(appearance.getTextColor().toPackedInt());
        welcomeTextView.setTextColor(appearance.getTextColor().toPackedInt());
        congratulationsTextView.setTextColor(appearance.getTextColor().toPackedInt());
        nextButton.setTextColor(appearance.getButtonTitleColor().toPackedInt());
        // The cast requires the layout to give the button a GradientDrawable background;
        // recoloring it changes the fill but keeps the drawn shape.
        GradientDrawable background = (GradientDrawable) nextButton.getBackground();
        background.setColor(appearance.getButtonBackgroundColor().toPackedInt());
    }

}
