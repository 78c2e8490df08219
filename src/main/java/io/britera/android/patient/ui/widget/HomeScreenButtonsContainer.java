/*
 * Builds one call button per provider role in this LinearLayout, followed by a create-account
 * label, and forwards taps to a Delegate. compose first filters the roles in getButtonsToDisplay,
 * then inflateContainer clears all children and, for each remaining role, inflates a button,
 * styles it with customizeCallButtonView and wires its click listeners. Those listeners call the
 * delegate directly, so setDelegate must run before the user can tap anything. The create-account
 * accessors look the label up by id, so they depend on a compose that got past the signed-in-user
 * check.
 */
package io.britera.android.patient.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.User;
import com.squareup.picasso.Picasso;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class HomeScreenButtonsContainer extends LinearLayout {

    private static final String TAG = HomeScreenButtonsContainer.class.getCanonicalName();

    /**
     * Pairs a role with its 1-based position in the list passed to compose. Positions are assigned
     * before the nurse filter runs, so a removal leaves a gap: roles [Diet, Nurse, Lact] with the
     * nurse dropped give orders 1 and 3.
     */
    public class CallButton {
        private User.ProviderRole role;
        private int order;

        CallButton(User.ProviderRole role, int order) {
            this.role = role;
            this.order = order;
        }

        public int getOrder() {
            return order;
        }

        public User.ProviderRole getRole() {
            return role;
        }
    }

    private final LayoutInflater layoutInflater;
    private final LanguageManager languageManager;

    /**
     * Stays null until setDelegate is called; every click listener below dereferences it when
     * tapped.
     */
    private Delegate delegate;

    public HomeScreenButtonsContainer(Context context) {
        this(context, null);
    }

    public HomeScreenButtonsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeScreenButtonsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.layoutInflater = LayoutInflater.from(getContext());
        this.languageManager = PatientApp.getInstance().getLanguageManager();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    /**
     * Can be called again at any time, because inflateContainer removes the previous children
     * before adding new ones.
     */
    public void compose(List<User.ProviderRole> providerRoles, String providerState, boolean nurseAccess) {
        List<CallButton> callButtonsToDisplay = getButtonsToDisplay(providerRoles, providerState, nurseAccess);
        inflateContainer(callButtonsToDisplay);
    }

    /**
     * Only relabels the create-account view. Call-button titles are set once during compose, so
     * after a language change they update only if compose runs again.
     */
    public void updateLanguageDependantLabels() {
        setLocalizedStringForView(findViewById(R.id.create_account), R.string.create_account_button_title);
    }

    /**
     * findViewById returns null until inflateContainer has added the label, so this and the three
     * methods below need a prior compose made with a signed-in user.
     */
    public View getCreateAccountButtonView() {
        return findViewById(R.id.create_account);
    }

    public boolean isCreateAccountButtonVisible() {
        return getCreateAccountButtonView().getVisibility() == VISIBLE;
    }

    public void showCreateAccountButton() {
        getCreateAccountButtonView().setVisibility(VISIBLE);
    }

    public void hideCreateAccountButton() {
        // INVISIBLE rather than GONE keeps the label's space in the layout, so the buttons above
        // it do not shift.
        getCreateAccountButtonView().setVisibility(INVISIBLE);
    }

    /**
     * A null or empty role list yields no buttons. Otherwise every role is kept except the first
     * Nurse role, which is dropped when nurse access is off and the state appears in the
     * blocked-state array.
     */
    private List<CallButton> getButtonsToDisplay(List<User.ProviderRole> providerRoles, String providerState, boolean nurseAccess) {
        List<CallButton> buttonsToDisplay = new ArrayList<>();
        if (providerRoles == null || providerRoles.isEmpty()) {
            return buttonsToDisplay;
        }
        for (int i = 0; i < providerRoles.size(); i++) {
            buttonsToDisplay.add(new CallButton(providerRoles.get(i), i + 1));
        }
        Integer nurseButtonTobeRemovedIndex = null;
        for (int i = 0; i < buttonsToDisplay.size(); i++) {
            // nurseAccess is checked before the state lookup, so the resource array is read only
            // for a nurse role without access. The break means at most one nurse button is
            // removed.
            if (buttonsToDisplay.get(i).role.getUserRoleType() == User.UserRoleType.Nurse && !nurseAccess && !isAllowedStateForNurse(providerState)) {
                nurseButtonTobeRemovedIndex = i;
                break;
            }
        }
        if (nurseButtonTobeRemovedIndex != null) {
            // The int cast selects remove(int index). Boxed as Integer it would call
            // remove(Object), which looks for an equal element and removes nothing from a list of
            // CallButtons.
            buttonsToDisplay.remove((int) nurseButtonTobeRemovedIndex);
        }
        return buttonsToDisplay;
    }

    private void inflateContainer(List<CallButton> callButtonsToDisplay) {
        // With no user in the session this returns before removeAllViews, so whatever children are
        // already present stay on screen.
        if (PatientApp.getInstance().getUserSession().getUser().isAbsent()) {
            return;
        }

        // Clears earlier buttons and the old create-account label, so repeated compose calls do
        // not stack views.
        removeAllViews();
        for (CallButton callButton : callButtonsToDisplay) {
            // Passing this as parent with attachToRoot false gives the view this container's
            // layout params; addView below then attaches it.
            View view = layoutInflater.inflate(R.layout.customized_button_container, this, false);
            customizeCallButtonView(view, callButton);
            initCustomizedListener(view, callButton);
            addView(view);
        }
        // The label is recreated after all call buttons, so it always sits last. Its text and
        // click listener must be set again because the earlier instance was removed.
        addCreateAccountLabelView();
        updateLanguageDependantLabels();
        initListeners();
    }

    private void initCustomizedListener(View view, CallButton callButton) {
        setupClickListenerForButton(view.findViewById(R.id.customized_container), callButton);
        setupClickListenerForInfoButton(view.findViewById(R.id.customized_info), callButton);
    }

    private void customizeCallButtonView(View view, CallButton callButton) {
        // Any language other than Spanish takes the English title and info branches below.
        boolean isSpanish = languageManager.getCurrentLanguage().equals(LanguageManager.PatientSupportedLanguage.Spanish);
        User.ProviderRole role = callButton.role;
        // A null line type becomes empty so the equalsIgnoreCase check below cannot fail on null.
        String lineType = role.getLineType() == null ? "" : role.getLineType();
        boolean isNurseButton = callButton.getRole().getUserRoleType() == User.UserRoleType.Nurse;
        boolean isPhoneNumberLine = lineType.equalsIgnoreCase("phone-number");

        // Find if there will be audioOnly TextView (show/hide)
        TextView audioOnlyCallTextView = (TextView) view.findViewById(R.id.customized_audio_only_text_view);
        // Nurse buttons and phone-number lines both show the audio-only hint. All other buttons
        // hide it with GONE, so it takes no space.
        if (isNurseButton || isPhoneNumberLine) {
            audioOnlyCallTextView.setText(languageManager.getLocalizedString(R.string.nurse_call_audio_only_hint));
            audioOnlyCallTextView.setVisibility(VISIBLE);
        } else {
            view.findViewById(R.id.customized_audio_only_text_view).setVisibility(GONE);
        }

        // Setup Icon
        ImageView iconImage = (ImageView) view.findViewById(R.id.customized_button_icon);
        // The remote image is used only when the URL is non-empty and matches WEB_URL; the
        // placeholder shows while Picasso loads it. Otherwise a bundled icon is chosen by role
        // type.
        if (StringUtils.isNotEmpty(role.getButtonImageUrl()) && Patterns.WEB_URL.matcher(role.getButtonImageUrl()).matches()) {
            Picasso.get().load(role.getButtonImageUrl()).placeholder(R.drawable.cut_users_default_icon).into(iconImage);
        } else {
            switch (callButton.getRole().getUserRoleType()) {
                case Nurse:
                    iconImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cut_pic_nurse_button));
                    break;
                case Diet:
                    iconImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cut_pic_dietitian_button));
                    break;
                case Lact:
                    iconImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cut_pic_lactation_button));
                    break;
                default:
                    iconImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cut_users_default_icon));
                    break;
            }
        }

        // Setup Background Color
        View subContainer = view.findViewById(R.id.customized_sub_container);
        if (StringUtils.isNotEmpty(role.getButtonBackgroundColor())) {
            String buttonBGString = role.getButtonBackgroundColor();
            // Purple is the fallback when the configured color cannot be parsed.
            int colorBackground = ContextCompat.getColor(getContext(), R.color.britera_purple_color);
            try {
                // A value without a leading # gets one, so "FF0000" becomes "#FF0000" before
                // Color.parseColor.
                colorBackground = Color.parseColor(buttonBGString.startsWith("#") ? buttonBGString : "#" + buttonBGString);
            } catch (NumberFormatException e) {
                // Malformed color value, the default color is kept
            } catch (IllegalArgumentException e) {
                // NumberFormatException extends IllegalArgumentException, so it has to be caught
                // first. Here only the "Unknown color" message is ignored, for a value such as
                // "red" turned into "#red"; any other IllegalArgumentException is rethrown.
                if (!e.getMessage().equals("Unknown color")) {
                    throw e;
                }
            }
            GradientDrawable background = new GradientDrawable();
            // Scales a 3-unit radius by xdpi/160, so a screen with an xdpi of 480 gets a radius of
            // round(3 × 3) = 9 pixels.
            background.setCornerRadius(Math.round(3f * (getResources().getDisplayMetrics().xdpi / 160f)));
            background.setColor(colorBackground);
            subContainer.setBackground(background);
            // On phone-number lines the audio-only hint takes the button's own color, whether
            // parsed or the purple fallback.
            if (isPhoneNumberLine) {
                audioOnlyCallTextView.setTextColor(colorBackground);
            }
        } else {
            // With no configured color, each built-in role gets its own drawable and every other
            // role a plain purple fill.
            switch (callButton.getRole().getUserRoleType()) {
                case Nurse:
                    subContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.nurse_button_bg));
                    break;
                case Diet:
                    subContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dietatian_button_bg));
                    break;
                case Lact:
                    subContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lactation_button_bg));
                    break;
                default:
                    subContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.britera_purple_color));
                    break;
            }
        }

        TextView textView = (TextView) view.findViewById(R.id.customized_text_view);

        // Setup title
        if (!isSpanish && StringUtils.isNotEmpty(role.getTitleEn())) {
            textView.setText(role.getTitleEn().replaceAll("\\\\n", "\n"));
        } else if (!isSpanish) {
            setDefaultTitleStringToView(callButton.getRole().getUserRoleType(), textView);
        }
        if (isSpanish && StringUtils.isNotEmpty(role.getTitleEs())) {
            textView.setText(role.getTitleEs().replaceAll("\\\\n", "\n"));
        } else if (isSpanish) {
            setDefaultTitleStringToView(callButton.getRole().getUserRoleType(), textView);
        }

        // Setup Info button
        if ((!isSpanish && StringUtils.isEmpty(role.getInfoEn())) || (isSpanish && StringUtils.isEmpty(role.getInfoEs()))) {
            switch (callButton.getRole().getUserRoleType()) {
                case Lact:
                case Diet:
                case Nurse:
                    view.findViewById(R.id.customized_info).setVisibility(VISIBLE);
                    break;
                default:
                    view.findViewById(R.id.customized_info).setVisibility(INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Sets the default localized title for the given role type to the view.
     * Custom roles get no default title.
     */
    private void setDefaultTitleStringToView(User.UserRoleType userRoleType, TextView textView) {
        // The title starts empty so Custom roles skip setText and keep the layout's text. Unlisted
        // types fall back to the type's description.
        String title = "";
        switch (userRoleType) {
            case Nurse:
                title = languageManager.getLocalizedString(R.string.nurse_call_button_title);
                break;
            case Diet:
                title = languageManager.getLocalizedString(R.string.dietitian_call_button_title);
                break;
            case Lact:
                title = languageManager.getLocalizedString(R.string.lactation_consultant_call_button_title);
                break;
            case LactAndDiet:
                title = languageManager.getLocalizedString(R.string.both_lc_and_d_title);
                break;
            case Custom:
                break;
            default:
                title = userRoleType.getDescription();
                break;
        }
        if (!title.isEmpty()) {
            textView.setText(title);
        }
    }

    /**
     * Looks up the label that addCreateAccountLabelView just added; the null check skips wiring
     * when the inflated layout has no such id.
     */
    private void initListeners() {
        View createAccountButton = findViewById(R.id.create_account);
        if (createAccountButton != null) {
            createAccountButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onCreateAccountButtonClicked();
                }
            });
        }
    }

    /**
     * A button layout without the info id simply gets no info listener. The captured callButton is
     * the payload handed to the delegate.
     */
    private void setupClickListenerForInfoButton(View infoButtonView, final CallButton callButton) {
        if (infoButtonView != null) {
            infoButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onInfoButtonClicked(callButton);
                }
            });
        }

    }

    private void setupClickListenerForButton(View buttonView, final CallButton callButton) {
        if (buttonView != null) {
            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onCallButtonClicked(callButton);
                }
            });
        }
    }

    private void addCreateAccountLabelView() {
        View createAccountLabelView = layoutInflater.inflate(R.layout.create_account_label, this, false);
        addView(createAccountLabelView);
    }

    private String localizedString(@StringRes int idRes) {
        return languageManager.getLocalizedString(idRes);
    }

    /**
     * A null or non-TextView view fails instanceof and is left untouched.
     */
    private void setLocalizedStringForView(View view, @StringRes int idRes) {
        if (view instanceof TextView) {
            ((TextView) view).setText(localizedString(idRes));
        }
    }

    /**
     * Returns false when the state matches any entry in the blocked array, ignoring case. The
     * state must be non-null, since equalsIgnoreCase is called on it.
     */
    private boolean isAllowedStateForNurse(String state) {
        String[] states = getResources().getStringArray(R.array.not_allowed_states_for_nurse);
        for (String s : states) {
            if (state.equalsIgnoreCase(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The callbacks receive the exact CallButton captured when the listener was wired, including
     * its pre-filter order.
     */
    public interface Delegate {
        void onCallButtonClicked(CallButton callButtonPayload);

        void onInfoButtonClicked(CallButton callButtonPayload);

        void onCreateAccountButtonClicked();
    }

}
