/*
 * Builds and drives the app's right-hand sliding menu for the main screen. configure() must run
 * first: it creates the menu, attaches it to the activity, looks up its views and wires their
 * clicks, then fills the version, language and sign-out rows. Clicks either open account screens
 * through the router, launch external activities, upload logs, or sign out. Sign-out always ends
 * on the login screen. The other package-level methods are thin pass-throughs to the SlidingMenu
 * and only work after configure() has set it.
 */
package io.britera.android.patient.modules.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.Environment;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;

import io.britera.android.patient.R;
import io.britera.android.patient.analytics.logs.LogFilesUploader;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.modules.account.PatientAccountFacadeScreen;
import io.britera.android.patient.modules.account.PatientChangePasswordScreen;
import io.britera.android.patient.modules.account.PatientCustomerSupportScreen;
import io.britera.android.patient.modules.account.PatientUpdateSubscriptionScreen;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.modules.registration.PatientUserRegistrationActivity;
import io.britera.android.patient.modules.tutorial.OnTutorialFinishOpenPage;
import io.britera.android.patient.modules.tutorial.PatientVideoTutorialActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableCompletableObserver;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
final class SlidingMenuConfigurator {
    /**
     * The activity both hosts the menu and serves as the context for every activity launched from
     * it.
     */
    private final PatientMainActivity activity;
    private final LanguageManager languageManager;
    private final UIRouter uiRouter;
    private final BriteraHttpClient httpClient;
    private LogFilesUploader logFilesUploader;
    private final PatientUserSession userSession;

    /**
     * Set only by configure(); the toggle, show and enable methods throw a NullPointerException if
     * they are called before it.
     */
    private SlidingMenu slidingMenu;

    /**
     * The view fields below stay null until bindMenuItems() looks them up inside the menu layout.
     */
    private Spinner langSpinnerView;
    private TextView signoutTextView;
    private ImageView signoutLineImageView;
    private TextView versionNumberLabelView;
    private TextView sendLogsLabelView;

    SlidingMenuConfigurator(PatientMainActivity activity,
                            LanguageManager languageManager, UIRouter uiRouter,
                            BriteraHttpClient httpClient,
                            LogFilesUploader logFilesUploader,
                            PatientUserSession userSession) {
        this.activity = activity;
        this.languageManager = languageManager;
        this.uiRouter = uiRouter;
        this.httpClient = httpClient;
        this.logFilesUploader = logFilesUploader;
        this.userSession = userSession;
    }

    /**
     * The order matters. setupMenu must create the menu before bindMenuItems can find views inside
     * it, and the setup calls after that read the view fields bound there.
     */
    void configure() {
        slidingMenu = setupMenu(activity);
        bindMenuItems();

        setupSendLogsLabel();
        setupLangSpinner();
        setupVersionLabel();
        updateSignOutMenuItemVisibility();
    }

    /**
     * Passing false switches the menu with no animation. The account item uses it so the menu is
     * out of the way before a screen is pushed with no transition.
     */
    private void toggleNow() {
        slidingMenu.toggle(false);
    }

    /**
     * When disabled, the menu cannot be opened by swiping. The account flow turns it off and only
     * its back handler turns it on again.
     */
    void enableSlidingMenu(boolean enabled) {
        slidingMenu.setSlidingEnabled(enabled);
    }

    void toggleAnimated() {
        slidingMenu.toggle();
    }

    void showContent() {
        slidingMenu.showContent(true);
    }

    boolean isMenuShowing() {
        return slidingMenu.isMenuShowing();
    }

    /**
     * Builds an environment prefix plus a fixed version string. For example, Staging gives "Stag
     * 1.7.7 (308) ". Prod matches no case, so the label keeps its empty start and shows only
     * "1.7.7 (308) ".
     */
    private void setupVersionLabel() {
        String label = "";
        switch (Environment.getCurrent()) {
            case Dev:
                label = "Dev ";
                break;
            case Testing:
                label = "Testing ";
                break;
            case Staging:
                label = "Stag ";
                // Don't show anything for prod
        }
        label += "1.7.7" + " (" + 308 + ") ";
        versionNumberLabelView.setText(label);
    }

    /**
     * The menu opens from the right and can be dragged from anywhere on the screen. It is attached
     * over the activity's content, and it sits behind that content by the width in
     * slidingmenu_offset, so part of the content stays visible.
     */
    private SlidingMenu setupMenu(Activity activity) {
        SlidingMenu slidingMenu = new SlidingMenu(activity);
        // configure menu appearance
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.right_side_menu);

        return slidingMenu;
    }

    /**
     * Finds the menu's views and sets a click action for each item. The close button animates the
     * menu shut. The legal and website items open an external viewer through ACTION_VIEW. The logs
     * item uploads the latest log files tagged "REPORT".
     */
    private void bindMenuItems() {
        ViewBinder menuBinder = ViewBinder.of(slidingMenu);

        signoutTextView = menuBinder.findView(R.id.signout_textview);
        signoutLineImageView = menuBinder.findView(R.id.signout_line);

        versionNumberLabelView = menuBinder.findView(R.id.versionNumberLabel);
        langSpinnerView = menuBinder.findView(R.id.lang_spinner);
        sendLogsLabelView = menuBinder.findView(R.id.send_logs_label);

        menuBinder.onClick(R.id.close_button, new Action() {
            @Override
            public void run() {
                toggleAnimated();
            }
        });
        menuBinder.onClick(R.id.account_textview, new Action() {
            @Override
            public void run() {
                accountMenuItemClicked();
            }
        });
        menuBinder.onClick(R.id.menu_tutorial_text, new Action() {
            @Override
            public void run() {
                PatientVideoTutorialActivity.start(activity, OnTutorialFinishOpenPage.MainPage);
            }
        });
        menuBinder.onClick(R.id.terms_and_privacy_textview, new Action() {
            @Override
            public void run() {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-vendor.example/legal-notices/terms-and-conditions/")));
            }
        });
        menuBinder.onClick(R.id.privacy_policy, new Action() {
            @Override
            public void run() {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-vendor.example/privacy-policy/")));
            }
        });
        menuBinder.onClick(R.id.pacifyio_link_textview, new Action() {
            @Override
            public void run() {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-vendor.example")));
            }
        });
        menuBinder.onClick(R.id.send_logs_label, new Action() {
            @Override
            public void run() {
                logFilesUploader.uploadLatestLogFiles("REPORT");
            }
        });
        menuBinder.onClick(R.id.signout_textview, new Action() {
            @Override
            public void run() {
                signOut();
            }
        });
    }

    /**
     * Picks the destination from the session. With an active user it pushes the account hub. If
     * someone has logged in before, it opens login. Otherwise it opens registration.
     */
    private void accountMenuItemClicked() {
        toggleNow();
        enableSlidingMenu(false);

        if (userSession.hasActiveUser()) {
            // Each sub-screen's back arrow only pops that screen and leaves sliding disabled. Only
            // the hub's own back press turns sliding back on before popping the hub.
            PatientAccountFacadeScreen screen = new PatientAccountFacadeScreen(new PatientAccountFacadeScreen.Delegate() {
                @Override
                public void onBackPress() {
                    enableSlidingMenu(true);
                    uiRouter.goBack();
                }

                @Override
                public void onPasswordChangeButton() {
                    uiRouter.push(new PatientChangePasswordScreen(httpClient, userSession, new PatientChangePasswordScreen.Delegate() {
                        @Override
                        public void onBackArrowClick() {
                            uiRouter.goBack();
                        }
                    }));
                }

                @Override
                public void onUpdateSubscriptionPlan() {
                    uiRouter.push(new PatientUpdateSubscriptionScreen(new PatientUpdateSubscriptionScreen.Delegate() {
                        @Override
                        public void onBackArrowClick() {
                            uiRouter.goBack();
                        }
                    }));
                }

                @Override
                public void onCustomerSupport() {
                    uiRouter.push(new PatientCustomerSupportScreen(new PatientCustomerSupportScreen.Delegate() {
                        @Override
                        public void onBackArrowClick() {
                            uiRouter.goBack();
                        }
                    }));
                }
            });
            // The screen is pushed with no animation because the menu was just closed instantly
            // above.
            uiRouter.push(screen, UIRouter.NO_ANIMATION_TRANSITION);
        } else if (userSession.wasAtLeastOnceLoggedIn()) {
            PatientLoginActivity.start(activity);
        } else {
            PatientUserRegistrationActivity.start(activity);
        }
    }

    /**
     * Closes the menu when the sign-out stream is subscribed. It then goes to login whether
     * sign-out completes or fails, so a failed sign-out does not leave the user on the main
     * screen.
     */
    @SuppressLint("CheckResult")
    private void signOut() {
        userSession
                .signOut()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        toggleAnimated();
                    }
                })
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        moveToLoginScreen();
                    }

                    @Override
                    public void onError(Throwable e) {
                        moveToLoginScreen();
                    }
                });
    }

    /**
     * GONE removes both the sign-out text and its divider line from the layout. That lets the menu
     * collapse the space for a user with no active session. The method is package-level, so the
     * activity can refresh it after the session changes.
     */
    void updateSignOutMenuItemVisibility() {
        if (userSession.hasActiveUser()) {
            signoutTextView.setVisibility(View.VISIBLE);
            signoutLineImageView.setVisibility(View.VISIBLE);
        } else {
            signoutTextView.setVisibility(View.GONE);
            signoutLineImageView.setVisibility(View.GONE);
        }
    }

    /**
     * finish() is called first, but the activity is still used as the context to start the login
     * activity.
     */
    private void moveToLoginScreen() {
        activity.finish();
        PatientLoginActivity.start(activity);
    }

    /**
     * INVISIBLE hides the label but keeps its space in the layout, unlike the GONE used for the
     * sign-out row.
     */
    private void setupSendLogsLabel() {
        if ("production".contains("production")) {
            // Do not show "Send logs" label in production build
            sendLogsLabelView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The background is tinted white with SRC_ATOP. The list shows the names of the supported
     * languages, and the current language's name is preselected by looking up its index in the
     * adapter.
     */
    private void setupLangSpinner() {
        langSpinnerView.getBackground().setColorFilter(Color.WHITE.toPackedInt(), PorterDuff.Mode.SRC_ATOP);
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, R.layout.lang_spinner_item, getSupportedLangNames());
        dataAdapter.setDropDownViewResource(R.layout.lang_spinner_dropdown_item);
        langSpinnerView.setAdapter(dataAdapter);
        int spinnerPosition = dataAdapter.getPosition(LanguageManager.PatientSupportedLanguage.fromLangCode(languageManager.getCurrentLanguageCode()).getLanguageName());
        langSpinnerView.setSelection(spinnerPosition);
        langSpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The selected position is used as an index into getSupportedLangCodes(). So that
                // list must be in the same order as getSupportedLanguages(), which feeds the
                // adapter's names, or the wrong language gets set.
                String selectedLangCode = languageManager.getSupportedLangCodes().get(position);
                selectLanguage(LanguageManager.PatientSupportedLanguage.fromLangCode(selectedLangCode));
            }

            @Override public void onNothingSelected(AdapterView<?> parentView) {}
        });
    }

    /**
     * The names are kept in the manager's order, which is what lets a spinner position map
     * straight to a language code.
     */
    private List<String> getSupportedLangNames() {
        List<String> result = new ArrayList<>();
        for(LanguageManager.SupportedLanguage lang : languageManager.getSupportedLanguages())
            result.add(lang.getLanguageName());

        return result;
    }

    private void selectLanguage(LanguageManager.SupportedLanguage language) {
        languageManager.setCurrentLanguage(language);
    }
}
