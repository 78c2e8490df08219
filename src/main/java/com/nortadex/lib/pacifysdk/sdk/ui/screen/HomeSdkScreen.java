/*
 * Drives the home screen: it creates a HomeScreenView, styles it, and turns the user's actions
 * into calls on a HomeScreenDelegate supplied by its owner. While the screen is shown, it listens
 * for language changes and asks the view to refresh its text. The listener is added in onShow and
 * removed in onHide. Video-call actions first pass through a permission check, the nurse action
 * opens the system dialer, and back presses are answered by the delegate.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nortadex.britera.framework.core.calls.video.VideoCallPermissionsChecker;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.User;

public final class HomeSdkScreen extends BaseSdkScreen<HomeScreenView> {

    private final LanguageManager languageManager;

    /**
     * Callbacks the owner implements; the screen only forwards user intents here and makes no
     * decisions itself.
     */
    public interface HomeScreenDelegate {
        void onCallProvider(User.ProviderRole providerRole);
        void onCallConsultant();
        void onSupport();
        boolean onBack();
    }

    private final HomeScreenDelegate delegate;

    public HomeSdkScreen(HomeScreenDelegate delegate, LanguageManager languageManager) {
        this.delegate = delegate;
        this.languageManager = languageManager;
    }

    /**
     * Calls getView(), so it must be registered only while a view exists; pairing the add in
     * onShow with the remove in onHide keeps that true.
     */
    private final LanguageManager.LanguageChangeListener languageChangeListener = new LanguageManager.LanguageChangeListener() {
        @Override
        public void onLanguageChanged(LanguageManager.SupportedLanguage language) {
            getView().onLanguageUpdate();
        }
    };

    @Override
    protected HomeScreenView createView(Context context) {
        return new HomeScreenView(context);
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
    protected void applyStyles(BriteraAppearance briteraAppearance) {
        getView().applyStyles(briteraAppearance);
        // A transparent status bar is set on every styling pass, after the view has taken its
        // colors.
        setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The delegate is reached only through the Action handed to the permission checker, so that
     * checker decides whether and when onCallProvider runs; the role is final so the anonymous
     * Action can capture it.
     */
    void callProvider(final User.ProviderRole providerRole) {
        VideoCallPermissionsChecker permissionsChecker = new VideoCallPermissionsChecker(getActivity());
        permissionsChecker.checkRequiredPermissions(new Action() {
            @Override
            public void run() {
                delegate.onCallProvider(providerRole);
            }
        });
    }

    void callConsultant() {
        VideoCallPermissionsChecker permissionsChecker = new VideoCallPermissionsChecker(getActivity());
        permissionsChecker.checkRequiredPermissions(new Action() {
            @Override
            public void run() {
                delegate.onCallConsultant();
            }
        });
    }

    void callNurse(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; for
        // "123" the URI is tel:123.
        Uri intentUri = Uri.parse("tel:" + phoneNumber);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, intentUri);
        getActivity().startActivity(callIntent);
    }

    void showSupportInfo() {
        delegate.onSupport();
    }

    @Override
    public boolean handleBack() {
        return delegate.onBack();
    }

}
