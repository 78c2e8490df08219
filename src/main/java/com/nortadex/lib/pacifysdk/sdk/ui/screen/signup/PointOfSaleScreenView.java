/*
 * View for the point-of-sale step, which asks whether the user bought a pump. "No" calls the
 * screen's noPointOfSale at once. "Yes" reveals a prompt, an edit text and a submit button, and
 * submit hides the keyboard and passes the trimmed text to submitPointOfSale. The constructor
 * inflates, binds, sets listeners and localizes in that order, and the later steps need the fields
 * that bind fills. Texts come from the Sdk language manager, and onLanguageUpdate sets them again.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

import org.apache.commons.lang3.StringUtils;

public final class PointOfSaleScreenView extends BaseScreenView<PointOfSaleSdkScreen> {

  private TextView haveAPumpLabelView;
  private TextView haveAPumpYesButtonView;
  private TextView haveAPumpNoButtonView;
  private TextView pointOfSalePromptLabelView;
  private EditText pointOfSaleEditText;
  private TextView submitButton;

  public PointOfSaleScreenView(Context context) {
    super(context);
    inflate(context, R.layout.signup_point_of_sale_screen, this);
    // Must run before setListeners and localizeUI, which use the bound fields.
    bind();
    setListeners();
    localizeUI();
  }

  public void onLanguageUpdate() {
    localizeUI();
  }

  /**
   * Besides coloring, this hides the prompt, edit text and submit button, so a later call hides
   * them again even after "yes" was tapped.
   */
  void applyStyles(BriteraAppearance appearance) {
    setBackgroundColor(appearance.getBackgroundColor().toPackedInt());
    haveAPumpLabelView.setTextColor(appearance.getTextColor().toPackedInt());
    pointOfSalePromptLabelView.setTextColor(appearance.getTextColor().toPackedInt());
    haveAPumpYesButtonView.setTextColor(appearance.getButtonTitleColor().toPackedInt());
    // Each cast requires the button's background to be a GradientDrawable.
    GradientDrawable yesButtonBackgroundDrawable = (GradientDrawable) haveAPumpYesButtonView.getBackground();
    yesButtonBackgroundDrawable.setColor(appearance.getButtonBackgroundColor().toPackedInt());
    haveAPumpNoButtonView.setTextColor(appearance.getButtonTitleColor().toPackedInt());
    GradientDrawable noButtonBackgroundDrawable = (GradientDrawable) haveAPumpNoButtonView.getBackground();
    noButtonBackgroundDrawable.setColor(appearance.getButtonBackgroundColor().toPackedInt());
    submitButton.setTextColor(appearance.getButtonTitleColor().toPackedInt());
    GradientDrawable submitButtonBackgroundDrawable = (GradientDrawable) submitButton.getBackground();
    submitButtonBackgroundDrawable.setColor(appearance.getButtonBackgroundColor().toPackedInt());

    // The point-of-sale prompt stays hidden until the user answers "yes"
    pointOfSalePromptLabelView.setVisibility(INVISIBLE);
    pointOfSaleEditText.setVisibility(INVISIBLE);
    submitButton.setVisibility(INVISIBLE);
  }

  Optional<String> getPointOfSaleText() {
    // trimToNull turns empty or whitespace-only input into null, so "  " gives an absent value and
    // " Shop " gives "Shop".
    return Optional.fromNullable(StringUtils.trimToNull(pointOfSaleEditText.getText().toString()));
  }

  private void bind() {
    ViewBinder viewBinder = ViewBinder.of(this);
    haveAPumpLabelView = viewBinder.findView(R.id.have_a_pump_label);
    haveAPumpYesButtonView = viewBinder.findView(R.id.have_pump_yes_button);
    haveAPumpNoButtonView = viewBinder.findView(R.id.have_pump_no_button);
    pointOfSalePromptLabelView = viewBinder.findView(R.id.point_of_sale_prompt_label);
    pointOfSaleEditText = viewBinder.findView(R.id.point_of_sale_edit_text);
    submitButton = viewBinder.findView(R.id.submit);

    Sdk.getInstance().applyEditTextBackground(pointOfSaleEditText);
  }

  private void localizeUI() {
    haveAPumpLabelView.setText(Sdk.getInstance()
        .getLanguageManager()
        .getLocalizedString(R.string.did_you_buy_a_pump));

    pointOfSalePromptLabelView.setText(Sdk.getInstance()
        .getLanguageManager()
        .getLocalizedString(R.string.where_did_you_buy_pump));

    haveAPumpNoButtonView.setText(Sdk.getInstance()
        .getLanguageManager()
        .getLocalizedString(R.string.no));

    haveAPumpYesButtonView.setText(Sdk.getInstance()
        .getLanguageManager()
        .getLocalizedString(R.string.yes));

    submitButton.setText(Sdk.getInstance()
        .getLanguageManager()
        .getLocalizedString(R.string.submit_button_text));
  }

  private void setListeners() {
    haveAPumpNoButtonView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        getScreen().noPointOfSale();
      }
    });

    haveAPumpYesButtonView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        // Only reveals the input; nothing is sent until submit is tapped.
        pointOfSalePromptLabelView.setVisibility(VISIBLE);
        pointOfSaleEditText.setVisibility(VISIBLE);
        submitButton.setVisibility(VISIBLE);
      }
    });

    submitButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        // The keyboard is hidden before the hand-off, because submitPointOfSale may move on to the
        // next step.
        getScreen().hideSoftKeyboard();
        // Absent text is passed through as absent, and the screen treats it like the "no" answer.
        getScreen().submitPointOfSale(getPointOfSaleText());
      }
    });
  }
}
