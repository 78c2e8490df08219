/*
 * Renders the home layout and relays each user action back to its PatientHomeScreen, keeping no
 * state beyond the bound child views. The screen pushes data in through showCallButtons and
 * onLanguageUpdate. onLanguageUpdate in turn asks the screen to recompute the buttons, so a
 * language change also rebuilds them. All localized text comes through the screen, so an attached
 * screen is needed whenever these methods run.
 */
package io.britera.android.patient.modules.home;

import android.content.Context;
import androidx.annotation.StringRes;
import android.widget.TextView;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

import io.britera.android.patient.R;
import io.britera.android.patient.ui.widget.HomeScreenButtonsContainer;

import java.util.List;

public final class PatientHomeScreenView extends BaseScreenView<PatientHomeScreen> {

    private final TextView menuTextView;
    private final TextView languageHintView;
    private final TextView whoContactTextLabelView;
    private final HomeScreenButtonsContainer buttonsContainerView;

    /**
     * The layout is inflated into this view first, so binder.findView can resolve the four
     * children of R.layout.patient_home_screen.
     */
    public PatientHomeScreenView(Context context) {
        super(context);
        inflate(context, R.layout.patient_home_screen, this);
        ViewBinder binder = ViewBinder.of(this);
        buttonsContainerView = binder.findView(R.id.consultans_container);
        menuTextView = binder.findView(R.id.menu_textview);
        languageHintView = binder.findView(R.id.language_hint);
        whoContactTextLabelView = binder.findView(R.id.who_contact_string);
        binder.onClick(R.id.menu_textview, new Action() {

            @Override
            public void run() {
                getScreen().onMenuLabelClick();
            }
        });
    }

    void onUserUpdate() {

    }

    /**
     * The delegate is set again on every call, before compose, so taps on the rebuilt buttons
     * reach the screen attached at that moment.
     */
    void showCallButtons(List<User.ProviderRole> roles, String state, boolean isNonNursewisePhone) {
        buttonsContainerView.setDelegate(new HomeScreenButtonsContainer.Delegate() {

            @Override
            public void onCallButtonClicked(HomeScreenButtonsContainer.CallButton callButton) {
                PatientHomeScreenView.this.getScreen().onCallButtonClicked(callButton);
            }

            @Override
            public void onInfoButtonClicked(HomeScreenButtonsContainer.CallButton callButton) {
                PatientHomeScreenView.this.getScreen().onInfoButtonClicked(callButton);
            }

            @Override
            public void onCreateAccountButtonClicked() {
                PatientHomeScreenView.this.getScreen().onCreateAccountButtonClicked();
            }
        });
        buttonsContainerView.compose(roles, state, isNonNursewisePhone);
    }

    /**
     * Only toggles the container's create-account button; nothing else on the screen changes.
     */
    public void updateVisibilityForCreateAccountLabel(boolean showCreateAccountLabel) {
        if (showCreateAccountLabel) {
            buttonsContainerView.showCreateAccountButton();
        } else {
            buttonsContainerView.hideCreateAccountButton();
        }
    }

    /**
     * Static labels are updated first. The screen then rebuilds the call buttons for the current
     * user, and invalidate requests a redraw with the new text.
     */
    void onLanguageUpdate() {
        menuTextView.setText(getLocalizedString(R.string.menu_button_title));
        languageHintView.setText(getLocalizedString(R.string.home_screen_language_hint));
        whoContactTextLabelView.setText(getLocalizedString(R.string.home_screen_hint));
        buttonsContainerView.updateLanguageDependantLabels();

        getScreen().setVisibilityForCallButtons();
        invalidate();
    }

    private String getLocalizedString(@StringRes int stringResourceId) {
        return getScreen().getLocalizedString(stringResourceId);
    }
}
