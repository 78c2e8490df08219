/*
 * Builds the SDK home screen in one of two layouts chosen in the constructor: a providers layout
 * with one call button per provider, or a single lactation-consultant layout. The provider list
 * comes from the session cache or, when the cache is empty, from GetProvidersUseCase via RxJava,
 * delivered on the main thread. Each list that is applied also refreshes the cache. A request
 * still in flight is disposed when the view leaves the window and issued again when it returns.
 * applyStyles stores the appearance that setupSupportLayout later reads for its text color.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.GetProvidersUseCase;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraMainScreenConfig;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.Provider;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class HomeScreenView extends BaseScreenView<HomeSdkScreen> {
    /**
     * Set only by applyStyles. setupSupportLayout, and so onLanguageUpdate, dereferences it and
     * must not run before applyStyles.
     */
    private BriteraAppearance appearance;

    private ImageView companyLogoImageView;

    /**
     * The consultant container, label and info button are bound only in the consultant layout and
     * stay null in the providers layout. providersButtonContainer and homeScreenButtonTitle are
     * bound only in the providers layout.
     */
    private ViewGroup consultantButtonContainer;
    private TextView supportLabel;
    private TextView consultantLabel;
    private View consultantInfoButton;
    private View backButton;

    private LinearLayout providersButtonContainer;
    private TextView homeScreenButtonTitle;

    /**
     * Holds the pending provider request; it stays null when providers came from the cache.
     */
    private Disposable providersDisposable;
    /**
     * Set when detaching disposed an unfinished request, so the next attach knows to request
     * again.
     */
    private boolean providersRequestCancelled;

    public HomeScreenView(Context context) {
        super(context);
        // Binding must happen before listeners or buttons are set up, since both read the fields
        // that binding assigns.
        if (isProvidersBasedScreen()) {
            inflate(context, R.layout.home_screen_for_providers, this);
            bindBasedOnProviders();
            initProviderButtons(context);
        } else {
            inflate(context, R.layout.home_screen, this);
            bind();
            initListeners();
        }
    }

    private void bindBasedOnProviders() {
        final ViewBinder binder = ViewBinder.of(this);
        final BriteraMainScreenConfig config = Sdk.getInstance().getBriteraSettings().getMainScreenConfig();
        companyLogoImageView = binder.findView(R.id.logo_image_view);
        backButton = binder.findView(R.id.back_button);
        supportLabel = binder.findView(R.id.support_label);
        final ImageView videoIcon = binder.findView(R.id.providers_consultant_image);
        // The video icon is hidden when the main screen config turns it off.
        if (!config.isDisplayVideoIcon()) {
            videoIcon.setVisibility(View.GONE);
        }
        providersButtonContainer = binder.findView(R.id.providers_button_container);
        homeScreenButtonTitle = binder.findView(R.id.home_screen_button_title);
        // The title is replaced only by non-empty config text; otherwise the layout's own text
        // stays.
        if (StringUtils.isNotEmpty(config.getCallButtonsTitleLabelText())) {
            homeScreenButtonTitle.setText(config.getCallButtonsTitleLabelText());
        }
    }

    private void initProviderButtons(final Context context) {
        // Cached providers are applied synchronously, so no request is made and
        // providersDisposable stays null.
        if (Sdk.getInstance().getSdkUserSession().isExistsCachedProviders()) {
            applyListOfProviders(Sdk.getInstance().getSdkUserSession().getCachedProviders(), context);
        } else {
            providersDisposable = subscribeProviders(context);
        }
        // The section title uses the button background color, matching the provider buttons'
        // theme.
        homeScreenButtonTitle.setTextColor(Sdk.getInstance().getBriteraAppearance().getButtonBackgroundColor().toPackedInt());
        supportLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().showSupportInfo();
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().handleBack();
            }
        });
    }

    private Disposable subscribeProviders(final Context context) {
        // Only the result delivery is moved to the main thread, because applyListOfProviders adds
        // views. The thread the request itself runs on is set by the use case.
        return getProviders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Provider>>() {
                    @Override
                    public void accept(List<Provider> providers) {
                        applyListOfProviders(providers, context);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // No provider buttons are added when the request fails.
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view re-subscribes only after a detach cancelled a request, and clears the flag so
        // repeated attaches do not subscribe twice.
        if (providersRequestCancelled) {
            providersRequestCancelled = false;
            providersDisposable = subscribeProviders(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing keeps a late result from adding buttons while the view is off the window. The
        // flag records that the work was cut short.
        if (providersDisposable != null && !providersDisposable.isDisposed()) {
            providersDisposable.dispose();
            providersRequestCancelled = true;
        }
        super.onDetachedFromWindow();
    }

    private Observable<List<Provider>> getProviders() {
        // Both get() calls assume the session holds a user and that user has an auth token.
        return new GetProvidersUseCase(Sdk.getInstance().getBriteraHttpClient()).execute(Sdk.getInstance().getSdkUserSession().getUser().get().getAuthToken().get()).toObservable();
    }

    private void applyListOfProviders(final List<Provider> providers, final Context context) {
        // The cache is updated before buttons are built, so the next HomeScreenView built takes
        // the cached path. On the cached path this stores the same list again.
        Sdk.getInstance().getSdkUserSession().updateCachedProviders(providers);
        final User user = Sdk.getInstance().getSdkUserSession().getUser().get();

        // The index passed to applyProviderButtonBackground is the list position, counting skipped
        // Nurse entries. For example, with providers [Nurse, X] and no nurse phone, X still gets
        // index 1.
        for (int i = 0; i < providers.size(); i++) {
            final Provider provider = providers.get(i);
            // The role is captured as a final local so the click listener below can use it.
            final User.UserRoleType userRoleType = User.UserRoleType.fromId(provider.getId());

            // don't create Nurse button if we don't have a phone number
            if (userRoleType == User.UserRoleType.Nurse
                    && user.getNursePhone().isAbsent()) {
                continue;
            }

            final Button button = new Button(context);
            Sdk.getInstance().applyProviderButtonBackground(context, button, i);
            button.setText(getProviderTitle(providers.get(i)));
            button.setTextColor(Color.WHITE);
            button.setTextSize(18f);

            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 15 margins are raw pixels above and below each button, not dp.
            buttonLayoutParams.setMargins(0, 15, 0, 15);
            button.setLayoutParams(buttonLayoutParams);

            providersButtonContainer.addView(button);

            // A tap opens a confirm dialog. Its positive button calls the nurse's phone for the
            // Nurse role, relying on the skip above for Nurse entries without a phone. Any other
            // role is passed to callProvider as a ProviderRole.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getScreen().showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
                        @Override
                        public Dialog call(AlertDialog.Builder builder) {
                            return builder.setTitle(getProviderTitle(provider))
                                    .setMessage(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.initiate_a_call))
                                    .setPositiveButton(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.call), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (userRoleType == User.UserRoleType.Nurse) {
                                                getScreen().callNurse(user.getNursePhone().get());
                                            } else {
                                                getScreen().callProvider(new User.ProviderRole(userRoleType));
                                            }
                                        }
                                    })
                                    .setNegativeButton(
                                            Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.cancel_button_title),
                                            null)
                                    .create();
                        }
                    });
                }
            });
        }
    }

    private String getProviderTitle(Provider provider) {
        LanguageManager languageManager = Sdk.getInstance().getLanguageManager();

        final String providerName = provider.getName();
        final User.UserRoleType userRoleType = User.UserRoleType.fromId(provider.getId());
        // Nurse titles become the provider name, a space, then the localized
        // provider_with_audio_only text. All other titles are the bare name.
        if (userRoleType == User.UserRoleType.Nurse) {
            return providerName + " "
                    + languageManager.getLocalizedString(R.string.provider_with_audio_only);
        }

        return providerName;
    }

    private boolean isProvidersBasedScreen() {
        // The providers layout is used only when a user is present and has more than one provider
        // role, or exactly one that isCherokeeRole. A single non-Cherokee role, no roles, null
        // roles or no user all give the consultant layout.
        if (Sdk.getInstance().getSdkUserSession().getUser().isPresent()) {
            User user = Sdk.getInstance().getSdkUserSession().getUser().get();
            return user.getProviderRoles() != null
                    && !user.getProviderRoles().isEmpty()
                    && (user.getProviderRoles().size() > 1 || user.getProviderRoles().get(0).isCherokeeRole());
        } else {
            return false;
        }
    }

    public void onLanguageUpdate() {
        // Only the support label is refreshed. Texts set during binding, such as the consultant
        // label and provider titles, keep their earlier language.
        setupSupportLayout();
    }

    private void bind() {
        ViewBinder binder = ViewBinder.of(this);
        companyLogoImageView = binder.findView(R.id.logo_image_view);
        consultantButtonContainer = binder.findView(R.id.consultant_button_container);
        supportLabel = binder.findView(R.id.support_label);
        consultantLabel = binder.findView(R.id.consultant_text_label);
        consultantInfoButton = binder.findView(R.id.consultant_info_button);
        backButton = binder.findView(R.id.back_button);

        // The consultant label is localized once, at bind time.
        consultantLabel.setText(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.lactation_consultant));
    }

    private void initListeners() {
        // A tap asks for confirmation before callConsultant is invoked; the negative button has no
        // listener and just closes the dialog.
        consultantButtonContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
                    @Override
                    public Dialog call(AlertDialog.Builder builder) {
                        return builder.setTitle(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.lactation_consultant))
                                .setMessage(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.initiate_a_call))
                                .setPositiveButton(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.call), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getScreen().callConsultant();
                                    }
                                })
                                .setNegativeButton(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.cancel_button_title), null)
                                .create();
                    }
                });
            }
        });

        consultantInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLactationConsultantInfo();
            }
        });

        supportLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().showSupportInfo();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().handleBack();
            }
        });
    }

    void applyStyles(BriteraAppearance appearance) {
        this.appearance = appearance;

        // background color
        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());

        // company logo
        Drawable logo = appearance.getCompanyLogoAltHorizontal() != null ?
                appearance.getCompanyLogoAltHorizontal() : appearance.getCompanyLogo();
        // The alternate horizontal logo is preferred when present, otherwise the standard logo is
        // used. The consultant button recolor that follows is skipped in the providers layout, and
        // it requires that container's background to be a GradientDrawable.
        companyLogoImageView.setImageDrawable(logo);

        // consultant button color
        if (consultantButtonContainer != null) {
            ((GradientDrawable) consultantButtonContainer.getBackground())
                    .setColor(appearance.getButtonBackgroundColor().toPackedInt());
        }

        // This runs last because it reads the appearance stored at the top of this method.
        setupSupportLayout();
    }

    private void setupSupportLayout() {
        Spannable contactSpannable = new SpannableString(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.contact_support));
        // The bold contact text and the normal non-clinical text are joined with no separator.
        // EXCLUSIVE_EXCLUSIVE keeps each style from spreading onto the appended part.
        contactSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, contactSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable nonClinicalSpannable = new SpannableString(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.non_clinical));
        nonClinicalSpannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, nonClinicalSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        supportLabel.setTextColor(appearance.getTextColor().toPackedInt());
        supportLabel.setText(new SpannableStringBuilder()
                .append(contactSpannable)
                .append(nonClinicalSpannable));
    }

    private void showLactationConsultantInfo() {
        getScreen().showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
            @Override
            public Dialog call(AlertDialog.Builder builder) {
                AlertDialog dialog = builder
                        .setMessage(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.lactation_info_body))
                        .setTitle(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.lactation_info_title))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                // A touch outside also closes the info dialog, in addition to the OK button's
                // explicit dismiss.
                dialog.setCanceledOnTouchOutside(true);
                return dialog;
            }
        });
    }
}
