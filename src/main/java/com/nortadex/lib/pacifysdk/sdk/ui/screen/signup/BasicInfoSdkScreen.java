/*
 * Controls the basic-info sign-up step around a SignUpDataScrap passed in by its owner. onShow
 * fills the view from the scrap and onHide writes the view back, so values survive leaving and
 * returning. On Next, the email is checked through ValidateEmailUseCase while a loading spinner
 * shows. Success saves the fields to the scrap and hands control to the delegate's onNext, and
 * failure shows the error message as a toast. The language listener is registered only between
 * onShow and onHide.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.ValidateEmailUseCase;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableCompletableObserver;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class BasicInfoSdkScreen extends BaseSdkScreen<BasicInfoScreenView> {

    private final LanguageManager languageManager;

    private final NoResultSignUpScreenDelegate<BasicInfoSdkScreen> delegate;
    private final SignUpDataScrap signUpDataScrap;
    private final ValidateEmailUseCase validateEmailUseCase;

    public BasicInfoSdkScreen(
            SignUpDataScrap signUpDataScrap,
            SdkUserRepository sdkUserRepository,
            NoResultSignUpScreenDelegate<BasicInfoSdkScreen> delegate,
            LanguageManager languageManager
    ) {
        this.signUpDataScrap = signUpDataScrap;
        this.delegate = delegate;
        // The use case is built here from the repository, so each screen instance has its own.
        this.validateEmailUseCase = new ValidateEmailUseCase(sdkUserRepository);
        this.languageManager = languageManager;
    }

    private final LanguageManager.LanguageChangeListener languageChangeListener = new LanguageManager.LanguageChangeListener() {
        @Override
        public void onLanguageChanged(LanguageManager.SupportedLanguage language) {
            getView().onLanguageUpdate();
        }
    };

    @Override
    protected BasicInfoScreenView createView(Context context) {
        return new BasicInfoScreenView(context);
    }

    @Override
    public ScreenToolbarConfig getToolbarConfig() {
        return ScreenToolbarConfig.with()
                .title(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.basic_info_title))
                .backgroundColor(getBriteraAppearance().getToolbarTintColor())
                .titleColor(getBriteraAppearance().getToolbarTitleColor())
                .build();
    }

    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        languageManager.addLanguageChangeListener(languageChangeListener);
        // Runs after the listener is added and replaces whatever the fields held with the scrap
        // values.
        getView().bindEntity(signUpDataScrap);
    }

    @Override
    protected void onHide(Context context) {
        super.onHide(context);
        languageManager.removeLanguageChangeListener(languageChangeListener);
        // Saving on hide keeps typed values even when the user leaves without tapping Next.
        updateScrapData();
    }

    @Override
    protected void applyStyles(BriteraAppearance briteraAppearance) {
        getView().applyStyles(briteraAppearance);
    }

    private void moveNext() {
        // The scrap is updated before onNext, so the delegate sees the latest field values.
        updateScrapData();
        delegate.onNext(this);
    }

    private void updateScrapData() {
        signUpDataScrap.setFirstName(getView().getFirstName());
        signUpDataScrap.setEmail(getView().getEmail());
        signUpDataScrap.setPhoneNumber(getView().getPhoneNumber());
    }

    void proceedNext(String email) {
        // The subscription goes into the base screen's disposable bag. The spinner appears on
        // subscribe. doOnEvent fires on both completion and error and sits after observeOn, so the
        // spinner is hidden on the main thread in either case before onComplete or an error
        // callback runs.
        addToDisposableBag(validateEmailUseCase.execute(email)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoadingSpinner(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.checking_email));
                    }
                })
                .doOnEvent(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoadingSpinner();
                    }
                })
                .subscribeWith(new BriteraErrorAwareDisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Only a successful check advances; moveNext reads the fields from the
                        // view again rather than reusing the email argument.
                        moveNext();
                    }

                    @Override
                    public void onBriteraError(BriteraApiException exception) {
                        // API errors and other failures alike show only the exception message, and
                        // the screen stays where it is.
                        showToast(exception.getMessage());
                    }

                    @Override
                    public void onUnknownError(Throwable exception) {
                        showToast(exception.getMessage());
                    }
                })
        );
    }

}
