/*
 * Screen controller for the final sign-up step. It keeps the chosen plan or registration code, the
 * delegate and the language manager, and hands them to FinalScreenView. The view is created with
 * its description already bound, a language listener is attached only between onShow and onHide,
 * and the start button ends in the delegate's onNext.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseSdkScreen;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;

public final class FinalSdkScreen extends BaseSdkScreen<FinalScreenView> {

    private final NoResultSignUpScreenDelegate<FinalSdkScreen> delegate;
    private final Optional<SubscriptionPlan> subscriptionPlan;
    private final Optional<RegCode> regCode;
    /**
     * Calls into the view, so it is registered only while the screen is shown.
     */
    private final LanguageManager.LanguageChangeListener languageChangeListener = new LanguageManager.LanguageChangeListener() {
        @Override
        public void onLanguageChanged(LanguageManager.SupportedLanguage language) {
            getView().onLanguageUpdate();
        }
    };
    private final LanguageManager languageManager;

    public FinalSdkScreen(Optional<SubscriptionPlan> subscriptionPlan, Optional<RegCode> regCode,
                          NoResultSignUpScreenDelegate<FinalSdkScreen> delegate,
                          LanguageManager languageManager) {
        this.subscriptionPlan = subscriptionPlan;
        this.regCode = regCode;
        this.delegate = delegate;
        this.languageManager = languageManager;
    }

    @Override
    protected FinalScreenView createView(Context context) {
        FinalScreenView view = new FinalScreenView(context);
        view.bindEntity(subscriptionPlan, regCode);
        return view;
    }

    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        languageManager.addLanguageChangeListener(languageChangeListener);
        // Hides any soft keyboard still open when the screen appears.
        hideSoftKeyboard();
    }

    @Override
    protected void onHide(Context context) {
        super.onHide(context);
        languageManager.removeLanguageChangeListener(languageChangeListener);
    }

    @Override
    protected void applyStyles(BriteraAppearance appearance) {
        getView().applyStyles(appearance);
        // A transparent status bar lets the background color that the view has just set show
        // behind it.
        setStatusBarColor(Color.TRANSPARENT);
    }

    void proceedNext() {
        // Null is passed as the result; the no-result delegate discards it and calls its
        // one-argument onNext.
        delegate.onNext(this, null);
    }

    @Override
    public boolean handleBack() {
        return true;
    }
}
