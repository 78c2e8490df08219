/*
 * Builds the promo code entry form and passes user actions to its PromoCodeSdkScreen. The
 * constructor inflates the layout, looks up the views, attaches click handlers and sets localized
 * text, in that order, because each later step uses the fields that bind fills in. A not-empty
 * tracker on the code field enables or grays out the Go button as the text changes. Go sends the
 * trimmed code to the screen's checkPromoCode and the skip label calls skip. The screen calls
 * applyStyles, bindEntity and onLanguageUpdate to push in the appearance, the stored coupon and a
 * new language.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.func.Consumer;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public final class PromoCodeScreenView extends BaseScreenView<PromoCodeSdkScreen> {

    private TextView promoLabelView;

    private EditText promoCodeField;

    private TextView goButtonView;

    private TextView doNotHavePromoCodeLabel;

    public PromoCodeScreenView(Context context) {
        super(context);
        inflate(context, R.layout.signup_promocode_screen, this);
        bind();
        setListeners();
        localizeUI();
    }

    /**
     * Re-applies every localized string and the Go button text size. The screen calls it from its
     * language change listener.
     */
    public void onLanguageUpdate() {
        this.localizeUI();
    }

    /**
     * Both button backgrounds are cast to GradientDrawable, so the layout must give go_button and
     * dont_have_a_code shape drawables or this throws ClassCastException. The skip label reuses
     * the button colors, so it is drawn like a second button.
     */
    void applyStyles(BriteraAppearance appearance) {
        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());

        promoLabelView.setTextColor(appearance.getTextColor().toPackedInt());

        goButtonView.setTextColor(appearance.getButtonTitleColor().toPackedInt());
        ((GradientDrawable) goButtonView.getBackground()).setColor(appearance.getButtonBackgroundColor().toPackedInt());

        doNotHavePromoCodeLabel.setTextColor(appearance.getButtonTitleColor().toPackedInt());
        ((GradientDrawable) doNotHavePromoCodeLabel.getBackground()).setColor(appearance.getButtonBackgroundColor().toPackedInt());
    }

    /**
     * Trims the field and turns blank text into absent. For example, "  SAVE10 " gives "SAVE10"
     * and "   " gives absent, which checkPromoCode treats as nothing to check.
     */
    Optional<String> getPromoCodeText() {
        return Optional.fromNullable(StringUtils.trimToNull(promoCodeField.getText().toString()));
    }

    void bindEntity(Coupon coupon) {
        promoCodeField.setText(coupon.toString());
    }

    private void bind() {
        ViewBinder binder = ViewBinder.of(this);
        promoLabelView = binder.findView(R.id.promo_label);
        promoCodeField = binder.findView(R.id.promocode_field);
        goButtonView = binder.findView(R.id.go_button);
        doNotHavePromoCodeLabel = binder.findView(R.id.dont_have_a_code);

        // The tracker watches only the code field. Its callback receives whether the field holds
        // text and drives the Go button state.
        new FieldsNotEmptyTracker(Collections.singletonList(promoCodeField))
                .trackTextChanges(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean value) {
                handleTextFieldsChanges(value);
            }
        });

        // The label is hidden with INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        if (!Sdk.getInstance().getBriteraSettings().isSkipPromoCodeEnabled()) {
            doNotHavePromoCodeLabel.setVisibility(INVISIBLE);
        }

        Sdk.getInstance().applyEditTextBackground(promoCodeField);
    }

    @SuppressWarnings("deprecation")
    private void localizeUI() {
        promoCodeField.setHint(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.promotional_code));
        goButtonView.setText(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.go));

        // French gets its own text size dimension for the Go button. getDimension returns pixels
        // already scaled for the display, so COMPLEX_UNIT_PX stops setTextSize from scaling them a
        // second time.
        if (Sdk.getInstance().getLanguageManager().getCurrentLanguage() == LanguageManager.SDKSupportedLanguage.French_CA) {
            goButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.go_button_text_size_french));
        } else {
            goButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.go_button_text_size_normal));
        }

        doNotHavePromoCodeLabel.setText(
                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.i_don_t_have_a_code)
        );

        // The localized template takes the app title as its format argument.
        promoLabelView.setText(
                String.format(
                        Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.enter_promo_code),
                        Sdk.getInstance().getBriteraSettings().getAppTitle()
                )
        );
    }

    /**
     * With no text, the button stops taking clicks and its background is painted solid gray. SRC
     * mode replaces the drawable's pixels with the filter color, and a null filter brings back the
     * styled color.
     */
    private void handleTextFieldsChanges(boolean validFields) {
        goButtonView.setClickable(validFields);

        if (goButtonView.getBackground() == null) {
            return;
        }

        if (validFields) {
            goButtonView.getBackground().setColorFilter(null);
        } else {
            goButtonView.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC);
        }
    }

    private void setListeners() {
        doNotHavePromoCodeLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().skip();
            }
        });

        goButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An absent code makes checkPromoCode return without a request, so a tap on empty
                // text only hides the keyboard.
                getScreen().hideSoftKeyboard();

                getScreen().checkPromoCode(getPromoCodeText());

            }
        });
    }
}
