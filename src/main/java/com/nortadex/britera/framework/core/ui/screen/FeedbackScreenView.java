/*
 * Renders the post-call feedback form: a star rating bar, a free-text box and a submit button,
 * under a header that describes either a provider or a phone line. The owning FeedbackScreen
 * pushes data in through bindEntity, updateProfileDetails, applyStyles and onLanguageUpdate. Every
 * displayed string comes from the screen's localized lookup. bindEntity stores the entity only on
 * the provider path, so the later refresh methods can use it, together with the providerShown
 * flag, only after a provider bind. Tapping submit hands the Java-escaped message and the star
 * rating back to the screen.
 */
package com.nortadex.britera.framework.core.ui.screen;

import android.content.Context;
import androidx.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.FeedbackEntity;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.nortadex.britera.framework.core.ui.widget.StarsBarView;
import com.squareup.picasso.Picasso;
import com.wealthfront.magellan.BaseScreenView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public final class FeedbackScreenView extends BaseScreenView<FeedbackScreen> {
    private TextView titleTextView;
    private LinearLayout imageDescriptionLayout;
    private TextView hintTextView;
    private StarsBarView ratingBar;
    private EditText feedbackText;
    private TextView providerNameText;
    private TextView phoneLineText;
    private TextView providerRoleText;
    private TextView providerStateText;
    private Button submitButton;
    private ImageView providerDefaultProfilePicture;
    private CircleImageView providerProfilePicture;
    private View dividerView;

    /**
     * Empty until setProviderLabels runs; a custom phone line bind never fills it, so
     * updateProfileDetails, updateHintText and onLanguageUpdate skip their entity-dependent work
     * in that case.
     */
    private Optional<FeedbackEntity> feedbackEntity = Optional.absent();

    /**
     * Starts true and is replaced on each updateProfileDetails call; when it is false,
     * updateHintText shows the generic hint instead of the provider-specific one.
     */
    private boolean providerShown = true;

    public FeedbackScreenView(Context context) {
        super(context);

        inflate(context, R.layout.feedback_screen, this);
        // Views must be bound before setupListeners runs, because the listener is attached to
        // submitButton.
        bind();
        setupListeners();
    }

    /**
     * Uses getScreen() for the phone-line check, so the view must already be attached to its
     * screen.
     */
    public void bindEntity(final FeedbackEntity entity) {
        if (getScreen().isCustomPhoneLine()) {
            setCustomPhoneLineLabels();
        } else {
            setProviderLabels(entity);
        }

        loadProviderProfilePictureOrDefault(entity);

        // Runs last, so the title, hint, button and role texts are filled on both the phone-line
        // and provider paths.
        updateTranslations(entity);
    }

    private void setCustomPhoneLineLabels() {
        providerNameText.setVisibility(GONE);
        providerRoleText.setVisibility(GONE);
        providerStateText.setVisibility(GONE);
    }

    private void setProviderLabels(final FeedbackEntity entity) {
        feedbackEntity = Optional.of(entity);
        // Uses both names when both are non-blank, otherwise whichever one is present; e.g. first
        // name "Ana" with a blank last name shows "Ana". With both blank, the previous text stays.
        if (StringUtils.isNotBlank(entity.getFirstName()) && StringUtils.isNotBlank(entity.getLastName())) {
            final String fullName = getContext().getString(R.string.full_name, entity.getFirstName(), entity.getLastName());
            providerNameText.setText(fullName);
        } else if (StringUtils.isNotBlank(entity.getFirstName())) {
            providerNameText.setText(entity.getFirstName());
        } else if (StringUtils.isNotBlank(entity.getLastName())) {
            providerNameText.setText(entity.getLastName());
        }
        // A blank state leaves the existing text in place rather than clearing it.
        if (StringUtils.isNotBlank(entity.getState())) {
            providerStateText.setText(entity.getState());
        }
        // The thank-you line belongs to the phone-line layout, so the provider path hides it.
        phoneLineText.setVisibility(GONE);
    }

    public void updateProfileDetails(boolean isProviderShown) {
        providerShown = isProviderShown;
        if (feedbackEntity.isPresent()) {
            // The default picture shows only when neither URL is set and the provider is shown;
            // the real picture shows when either URL is set or the provider is shown. With both
            // URLs blank and isProviderShown false, both pictures end up GONE.
            providerDefaultProfilePicture.setVisibility(
                    StringUtils.isBlank(feedbackEntity.get().getProviderProfilePictureUrl())
                            && StringUtils.isBlank(feedbackEntity.get().getProviderRole().getButtonImageUrl())
                            && isProviderShown
                            ? VISIBLE
                            : GONE
            );
            providerProfilePicture.setVisibility(
                    StringUtils.isNotBlank(feedbackEntity.get().getProviderProfilePictureUrl())
                            || StringUtils.isNotBlank(feedbackEntity.get().getProviderRole().getButtonImageUrl())
                            || isProviderShown
                            ? VISIBLE
                            : GONE
            );
        }

        // Runs even when no entity is stored, so the generic hint still appears when the provider
        // is hidden.
        updateHintText();
    }

    /**
     * With no stored entity and the provider shown, the hint keeps its current text.
     */
    private void updateHintText() {
        if (!providerShown) {
            hintTextView.setText(localizedString(R.string.feedback_hint));
        } else if (feedbackEntity.isPresent()) {
            hintTextView.setText(getHintText(feedbackEntity.get()));
        }
    }

    public String getMessageToSend() {
        // escapeJava turns control characters and quotes into escape sequences, so a typed line
        // break is sent as a backslash followed by n, and a double quote as a backslash followed
        // by a quote.
        return StringEscapeUtils.escapeJava(feedbackText.getText().toString());
    }

    public void setSubmitButtonEnabled(final boolean isEnabled) {
        submitButton.setEnabled(isEnabled);
    }

    /**
     * The root background stays white, while the title bar, image strip and divider take the
     * appearance's button colour.
     */
    void applyStyles(final BriteraAppearance appearance) {
        setBackgroundColor(getResources().getColor(R.color.white));
        titleTextView.setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
        imageDescriptionLayout.setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
        hintTextView.setTextColor(appearance.getTextColor().toPackedInt());
        dividerView.setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
    }

    /**
     * Re-reads every static label for the new language. The hint goes through updateHintText so
     * the providerShown choice is kept, and the role label is redone only when an entity is
     * stored.
     */
    void onLanguageUpdate() {
        titleTextView.setText(
                localizedString(R.string.feedback_screen_title));
        feedbackText.setHint(
                localizedString(R.string.feedback_text_hint));
        submitButton.setText(
                localizedString(R.string.feedback_submit_button_title));
        phoneLineText.setText(localizedString(R.string.thank_you_for_calling));

        updateHintText();
        if (feedbackEntity.isPresent()) {
            updateProviderRoleText(feedbackEntity.get());
        }
    }

    private void setupListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message and rating are read at click time, not when the listener is
                // attached.
                getScreen().onSubmit(getMessageToSend(), ratingBar.getRating());
            }
        });
    }

    private void bind() {
        // Every id looked up here must exist in the feedback_screen layout inflated by the
        // constructor.
        final ViewBinder viewBinder = ViewBinder.of(this);
        titleTextView = viewBinder.findView(R.id.feedback_title);
        imageDescriptionLayout = viewBinder.findView(R.id.feedback_image_description_layout);
        hintTextView = viewBinder.findView(R.id.feedback_quality_first);
        ratingBar = viewBinder.findView(R.id.ratingBar);
        feedbackText = viewBinder.findView(R.id.feedback_text);
        providerNameText = viewBinder.findView(R.id.provider_name_text);
        providerRoleText = viewBinder.findView(R.id.provider_role_text);
        providerStateText = viewBinder.findView(R.id.provider_state_text);
        phoneLineText = viewBinder.findView(R.id.phone_line_text);
        submitButton = viewBinder.findView(R.id.feedback_submit_button);
        providerDefaultProfilePicture = viewBinder.findView(R.id.provider_default_profile_picture);
        providerProfilePicture = viewBinder.findView(R.id.provider_profile_picture);
        dividerView = viewBinder.findView(R.id.horz_divider);
    }

    private void loadProviderProfilePictureOrDefault(final FeedbackEntity entity) {
        final User.ProviderRole providerRole = entity.getProviderRole();
        final String imageUrl;

        // The provider's own picture wins and the role's button image is the fallback; e.g. a
        // blank profile URL with a role image URL set loads the role image.
        if (StringUtils.isNotBlank(entity.getProviderProfilePictureUrl())) {
            imageUrl = entity.getProviderProfilePictureUrl();
        } else {
            imageUrl = providerRole.getButtonImageUrl();
        }

        if (StringUtils.isNotBlank(imageUrl)) {
            providerDefaultProfilePicture.setVisibility(GONE);
            providerProfilePicture.setVisibility(VISIBLE);

            // Only the phone-line case shows a placeholder while Picasso loads.
            if (getScreen().isCustomPhoneLine()) {
                Picasso
                        .get()
                        .load(imageUrl)
                        .placeholder(R.drawable.cut_users_default_icon)
                        .into(providerProfilePicture);
            } else {
                Picasso
                        .get()
                        .load(imageUrl)
                        .into(providerProfilePicture);
            }
        } else {
            providerDefaultProfilePicture.setVisibility(VISIBLE);
            if (getScreen().isCustomPhoneLine()) {
                // On the provider path, the default picture keeps whatever drawable it already
                // had.
                providerDefaultProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.cut_users_default_icon));
            }
            providerProfilePicture.setVisibility(GONE);
        }
    }

    /**
     * Unlike onLanguageUpdate, this sets the hint straight from getHintText and ignores
     * providerShown.
     */
    private void updateTranslations(final FeedbackEntity entity) {
        titleTextView.setText(
                localizedString(R.string.feedback_screen_title));
        hintTextView.setText(getHintText(entity));
        feedbackText.setHint(
                localizedString(R.string.feedback_text_hint));
        phoneLineText.setText(localizedString(R.string.thank_you_for_calling));
        submitButton.setText(
                localizedString(R.string.feedback_submit_button_title));

        updateProviderRoleText(entity);
    }

    private void updateProviderRoleText(final FeedbackEntity entity) {
        final String roleText;
        final User.ProviderRole providerRole = entity.getProviderRole();

        // Only the three nutrition roles are localized. The next four are fixed English text, and
        // any other type gives an empty label.
        switch (providerRole.getUserRoleType()) {
            case Lact:
                roleText = localizedString(R.string.lactation_title);
                break;
            case Diet:
                roleText = localizedString(R.string.dietitian_title);
                break;
            case LactAndDiet:
                roleText = localizedString(R.string.both_lc_and_d_title);
                break;
            case BehavioralHealthCrisis:
                roleText = "Behavioral Health Crisis";
                break;
            case SchoolBasedTherapy:
                roleText = "School-Based Therapy";
                break;
            case RelapsePrevention:
                roleText = "Relapse Prevention";
                break;
            case LifelineRecovery:
                roleText = "Lifeline Recovery";
                break;
            default:
                roleText = "";
                break;
        }

        providerRoleText.setText(roleText);
    }

    /**
     * Needs an attached screen, since the lookup goes through getScreen().
     */
    private String localizedString(@StringRes final int stringResId) {
        return getScreen().getLocalizedString(stringResId);
    }

    private String getHintText(final FeedbackEntity feedbackEntity) {
        // Order matters: a nurse role gets the name-free hint even on a custom phone line.
        // Otherwise the phone-line text is checked next, and only after that is the hint formatted
        // with the first name.
        if (feedbackEntity.getProviderRole().getId() == User.UserRoleType.Nurse.getId()) {
            return localizedString(R.string.feedback_hint_prefix_without_name);
        } else if (getScreen().isCustomPhoneLine()) {
            return localizedString(R.string.phone_line_feedback_call_description);
        } else {
            return String.format(localizedString(R.string.feedback_hint_prefix), feedbackEntity.getFirstName());
        }
    }
}
