/*
 * Shows the first sign-up screen: a logo, a description, a start button, a back button and a line
 * of text with tappable terms-of-service and privacy-policy links. Clicks go to IntroSdkScreen,
 * which hands them to its delegate. Link taps open a browser through the screen and show a toast
 * when the intent does not start. Text comes from app settings or from localized strings fetched
 * through the Sdk singleton, and onLanguageUpdate rebuilds all of it when the language changes.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

import org.apache.commons.lang3.StringUtils;

public final class IntroScreenView extends BaseScreenView<IntroSdkScreen> {

    private View backButton;
    private ImageView companyLogoImageView;
    private TextView descriptionTextView;
    private Button nextButton;
    private TextView termsOfConditionsTextView;

    public IntroScreenView(Context context) {
        super(context);
        // Inflation must come first because bind finds children by id. Bind itself ends by filling
        // the texts, which updateTextLabels then sets again.
        inflate(context, R.layout.signup_intro_screen, this);
        bind();
        initListeners();
        updateTextLabels();
    }

    public void onLanguageUpdate() {
        nextButton.setText(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.get_started));
        updateTextLabels();
    }

    private void bind() {
        ViewBinder binder = ViewBinder.of(this);
        nextButton = binder.findView(R.id.next_from_intro);
        descriptionTextView = binder.findView(R.id.description_text_view);
        companyLogoImageView = binder.findView(R.id.company_logo);
        backButton = binder.findView(R.id.back_button);
        termsOfConditionsTextView = binder.findView(R.id.terms_and_conditions_text_view);
        // Runs after all fields are assigned, because it writes into the button and both text
        // views.
        onLanguageUpdate();
    }

    private void initListeners() {
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().proceedNext();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean from handleBack is ignored here; the delegate decides what going
                // back does.
                getScreen().handleBack();
            }
        });
    }

    private void updateTextLabels() {
        // A description from the app settings wins. When it is null or empty, StringUtils.isEmpty
        // sends control to the localized template, filled with the lowercased plural consultant
        // type.
        String description = Sdk.getInstance().getBriteraSettings().getIntroDescriptionText();
        if (StringUtils.isEmpty(description)) {
            description = String.format(
                    Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.intro_description),
                    Sdk.getInstance().getConsultantType().getDescriptionPlural()
                            .toLowerCase());
        }
        descriptionTextView.setText(description);
        // Without LinkMovementMethod the clickable spans would be drawn but would not respond to
        // taps.
        termsOfConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfConditionsTextView.setText(composeTermsOfConditionsMessage());
    }

    /**
     * Joins four localized pieces in order: intro, terms, the joining word and privacy policy. No
     * separators are added, so any spacing must come from the strings themselves. Only the terms
     * and policy pieces carry click spans.
     */
    private CharSequence composeTermsOfConditionsMessage() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString introMessage = new SpannableString(Sdk.getInstance().getLanguageManager()
                .getLocalizedString(R.string.terms_and_conditions_intro));

        Spannable termsOfService = new SpannableString(Sdk.getInstance().getLanguageManager().
                getLocalizedString(R.string.terms_of_service));
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("https://legal.example/terms-and-conditions/");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link color from the default drawing but removes the underline.
                ds.setUnderlineText(false);
            }
        };
        // The span runs from 0 to the piece's length, covering all of it, and EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge out of the link.
        termsOfService.setSpan(termsClickableSpan, 0, termsOfService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString andString = new SpannableString(Sdk.getInstance().getLanguageManager()
                .getLocalizedString(R.string.and));

        Spannable privacyPolicy = new SpannableString(Sdk.getInstance().getLanguageManager()
                .getLocalizedString(R.string.privacy_policy));
        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("https://legal.example/privacy-policy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        privacyPolicy.setSpan(privacyPolicyClickableSpan, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder.append(introMessage)
                .append(termsOfService)
                .append(andString)
                .append(privacyPolicy);
    }

    void applyStyles(BriteraAppearance appearance) {
        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());

        Drawable logo = appearance.getCompanyLogoAltVertical() != null ?
                appearance.getCompanyLogoAltVertical() : appearance.getCompanyLogo();
        companyLogoImageView.setImageDrawable(logo);
        termsOfConditionsTextView.setTextColor(appearance.getTextColor().toPackedInt());
        descriptionTextView.setTextColor(appearance.getTextColor().toPackedInt());
        nextButton.setTextColor(appearance.getButtonTitleColor().toPackedInt());
        // The cast requires a GradientDrawable button background in the layout; any other
        // background throws ClassCastException.
        GradientDrawable background = (GradientDrawable) nextButton.getBackground();
        background.setColor(appearance.getButtonBackgroundColor().toPackedInt());
    }

    /**
     * The screen's startActivity reports whether the intent started; on false the user sees a
     * localized toast instead of nothing happening.
     */
    private void openWebPage(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean success = getScreen().startActivity(browserIntent);
        if (!success) {
            getScreen().showToast(Sdk.getInstance().getLanguageManager()
                    .getLocalizedString(R.string.could_not_find_client));
        }
    }

}
