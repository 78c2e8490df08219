/*
 * Screen controller for the first sign-up step, pairing IntroScreenView with a no-result delegate.
 * A language listener is attached while the screen is shown and removed on hide. Both the start
 * and back actions are forwarded to the delegate.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseSdkScreen;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.BriteraAppearance;

public final class IntroSdkScreen extends BaseSdkScreen<IntroScreenView> {

    private final NoResultSignUpScreenDelegate<IntroSdkScreen> delegate;
    /**
     * Refreshes the button, description and link text, since the intro view's onLanguageUpdate
     * rebuilds all three.
     */
    private final LanguageManager.LanguageChangeListener languageChangeListener = new LanguageManager.LanguageChangeListener() {
        @Override
        public void onLanguageChanged(LanguageManager.SupportedLanguage language) {
            getView().onLanguageUpdate();
        }
    };
    private final LanguageManager languageManager;

    public IntroSdkScreen(NoResultSignUpScreenDelegate<IntroSdkScreen> delegate
            , LanguageManager languageManager) {
        this.delegate = delegate;
        this.languageManager = languageManager;
    }

    @Override
    protected IntroScreenView createView(Context context) {
        return new IntroScreenView(context);
    }

    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        languageManager.addLanguageChangeListener(languageChangeListener);
    }

    @Override
    protected void onHide(Context context) {
        super.onHide(context);
        languageManager.removeLanguageChangeListener(languageChangeListener);
    }

    @Override
    protected void applyStyles(BriteraAppearance appearance) {
        getView().applyStyles(appearance);
        setStatusBarColor(Color.TRANSPARENT);
    }

    void proceedNext() {
        // The no-result delegate drops the null result before its one-argument onNext runs.
        delegate.onNext(this, null);
    }

    @Override
    public boolean handleBack() {
        // Unlike the final screen, back is left to the delegate, and its boolean says whether the
        // press was handled.
        return delegate.onBack(this);
    }

}
