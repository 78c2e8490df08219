/*
 * Shows fixed support contact info and turns taps on it into email or dialer intents. The info
 * arrives once in the constructor and is bound to the view in createView. The toolbar takes its
 * title from the language manager and its colors from the appearance. When no app accepts an
 * intent, a localized toast is shown instead.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraSupportInfo;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;

public final class SupportSdkScreen extends BaseSdkScreen<SupportScreenView> {

    private BriteraSupportInfo supportInfo;

    public SupportSdkScreen(BriteraSupportInfo supportInfo) {
        this.supportInfo = supportInfo;
    }

    @Override
    protected void applyStyles(BriteraAppearance briteraAppearance) {
        getView().applyStyles(briteraAppearance);
    }

    @Override
    protected SupportScreenView createView(Context context) {
        SupportScreenView screenView = new SupportScreenView(context);
        screenView.bindEntity(supportInfo);
        return screenView;
    }

    @Override
    public ScreenToolbarConfig getToolbarConfig() {
        return ScreenToolbarConfig.with()
                .title(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.customer_support_title))
                .backgroundColor(getBriteraAppearance().getToolbarTintColor())
                .titleColor(getBriteraAppearance().getToolbarTitleColor())
                .build();
    }

    void emailTo(String email) {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // The address is appended to a prefix taken from a string resource to form the URI;
        // ACTION_SENDTO uses that data to select a handler.
        emailIntent.setData(Uri.parse(getString(R.string.mail_to) + email));

        // A false result from startActivity means no activity was started, and the user gets a
        // toast instead.
        if (!startActivity(emailIntent)) {
            showToast(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.no_email_client_found));
        }
    }

    void callTo(String phoneNumber) {
        final Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // Built the same way as the email URI, from a string-resource prefix plus the number, and
        // handled with the same toast fallback.
        callIntent.setData(Uri.parse(getString(R.string.tel) + phoneNumber));

        if (!startActivity(callIntent)) {
            showToast(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.no_dialer_client_found));
        }
    }
}
