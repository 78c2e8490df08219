/*
 * Renders the customer-support page: a library version label and a paragraph that offers the
 * support email, the phone number or both, each as a tappable span. SupportSdkScreen creates the
 * view, calls bindEntity with the support info, and later calls applyStyles. Taps on a span are
 * routed back to that screen's emailTo or callTo. The spans respond to taps only once applyStyles
 * has installed LinkMovementMethod on the support text.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraSupportInfo;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Environment;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

public final class SupportScreenView extends BaseScreenView<SupportSdkScreen> {

    private TextView libVersionTextView;
    private TextView supportTextView;

    public SupportScreenView(Context context) {
        super(context);
        inflate(context, R.layout.support_screen, this);
        bind();
    }

    private void bind() {
        ViewBinder bind = ViewBinder.of(this);
        supportTextView = bind.findView(R.id.customer_support_text_view);
        libVersionTextView = bind.findView(R.id.lib_version_label);
    }

    void applyStyles(BriteraAppearance appearance) {
        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());
        supportTextView.setTextColor(appearance.getTextColor().toPackedInt());
        // LinkMovementMethod is what lets ClickableSpan taps reach onClick; without it the spans
        // would render but ignore taps.
        supportTextView.setMovementMethod(LinkMovementMethod.getInstance());
        libVersionTextView.setTextColor(appearance.getTextColor().toPackedInt());
    }

    void bindEntity(BriteraSupportInfo supportInfo) {
        // Both texts are rebuilt from scratch on every bind, so calling it again replaces the
        // earlier content.
        libVersionTextView.setText(generateLibVersionString());
        supportTextView.setText(generateCustomerSupportInfoString(supportInfo));
    }

    /**
     * The label is a fixed version string followed by the current environment name, lowercased, in
     * parentheses; an environment that prints as STAGING gives the suffix (staging).
     */
    private String generateLibVersionString() {
        return String.format(
                "%s(%s)", "v1.1.0", Environment.getCurrent().toString().toLowerCase()
        );
    }

    /**
     * Picks one of four layouts depending on which contacts are present. Email and phone: email
     * intro, email, newline, middle text, phone, period. Email only: email intro, email, period.
     * Phone only: phone intro, phone, period. Neither: an empty builder, so the text view shows
     * nothing. A single space always separates an intro from its contact.
     */
    private SpannableStringBuilder generateCustomerSupportInfoString(BriteraSupportInfo supportInfo) {
        SpannableStringBuilder supportTextStringBuilder = new SpannableStringBuilder();

        Optional<String> optionalPhone = supportInfo.getPhone();
        Optional<String> optionalEmail = supportInfo.getEmail();
        if (optionalEmail.isPresent()) {
            supportTextStringBuilder
                    .append(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.support_email_intro))
                    .append(" ").append(clickableEmailPart(optionalEmail.or("")));
            if(optionalPhone.isPresent()) {
                supportTextStringBuilder
                        .append("\n")
                        .append(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.support_middle_text))
                        .append(" ").append(clickablePhoneNumberPart(optionalPhone.or("")))
                        .append(".");
            } else {
                supportTextStringBuilder.append(".");
            }
        } else {
            if (optionalPhone.isPresent()) {
                supportTextStringBuilder
                        .append(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.support_phone_intro))
                        .append(" ").append(clickablePhoneNumberPart(optionalPhone.or("")))
                        .append(".");
            }
        }

        return supportTextStringBuilder;
    }

    /**
     * Wraps the whole address in one span whose tap calls the screen's emailTo with the same
     * string; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
     */
    private Spannable clickableEmailPart(final String email) {
        Spannable emailSpannable = new SpannableString(email);
        ClickableSpan clickableEmail = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                getScreen().emailTo(email);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The default link drawing, such as the link color, is kept; only the underline is
                // switched off.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        emailSpannable.setSpan(
                clickableEmail,
                0,
                emailSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return emailSpannable;
    }

    /**
     * Built like clickableEmailPart, except that a tap goes to the screen's callTo with the
     * captured number.
     */
    private Spannable clickablePhoneNumberPart(final String phoneNumber) {
        Spannable phoneNumberSpannable = new SpannableString(phoneNumber);
        ClickableSpan clickablePhoneNumber = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                getScreen().callTo(phoneNumber);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        phoneNumberSpannable.setSpan(
                clickablePhoneNumber,
                0,
                phoneNumberSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return phoneNumberSpannable;
    }
}
