package com.nortadex.pacifysdk.sample;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.sdk.BriteraSdk;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraEnvironment;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraMainScreenConfig;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraSdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraSupportInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.Currency;
import com.nortadex.britera.framework.core.model.Environment;
import com.nortadex.britera.framework.core.model.Token;

/**
 * Example host of the sign-up SDK: runs one BriteraSdk.call against the stand-in server (the Dev
 * environment, which BriteraSdk allows for this host only) and shows the delegate's outcome in a
 * TextView (id android.R.id.text1) and in the log.
 *
 * Intent extras (all optional strings): "apiKey" (default sdk-demo-api-key); "token", the host's
 * session token (default sdk-session-1, an existing member; a token with no member makes the SDK
 * sign up); the user data "email", "firstName", "lastName", "phone" (defaults: the member's);
 * "coupon" (prefills the promo code); "language" ("en" or "fr-CA"); "currency" ("USD" or "CAD");
 * "skipPromoCode" ("false" hides "I don't have a code"); "customOrgFeaturesKey".
 */
public class SdkSampleActivity extends Activity implements BriteraSdk.BriteraDelegate {

    private static final String TAG = "SdkSampleActivity";

    private TextView outcomeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outcomeTextView = new TextView(this);
        outcomeTextView.setId(android.R.id.text1);
        outcomeTextView.setText("SDK running");
        setContentView(outcomeTextView);
        if (savedInstanceState == null) {
            callSdk(getIntent());
        }
    }

    private void callSdk(Intent intent) {
        BriteraAppearance appearance = new BriteraAppearance(
                Color.WHITE, Color.ofRgb(92, 107, 192), Color.WHITE,
                Color.ofRgb(92, 107, 192), Color.WHITE, Color.BLACK,
                new ColorDrawable(0xFFFFB300));
        LanguageManager.SDKSupportedLanguage language = "fr-CA".equals(intent.getStringExtra("language"))
                ? LanguageManager.SDKSupportedLanguage.French_CA : LanguageManager.SDKSupportedLanguage.English;
        Currency currency = "CAD".equals(intent.getStringExtra("currency")) ? Currency.CAD : Currency.USD;
        BriteraSdkSettings settings = new BriteraSdkSettings(appearance,
                new BriteraEnvironment(Environment.Dev),
                new BriteraSupportInfo("support@example.com", "1-800-555-0199"),
                "Sample Host", language, currency, BriteraMainScreenConfig.getDefault(),
                intent.getStringExtra("customOrgFeaturesKey"));
        settings.setSkipPromoCodeEnabled(!"false".equals(intent.getStringExtra("skipPromoCode")));

        BriteraSdk.call(this,
                new TokensInfo(new Token(extra(intent, "apiKey", "sdk-demo-api-key")),
                        new Token(extra(intent, "token", "sdk-session-1"))),
                Coupon.create(intent.getStringExtra("coupon")),
                new BriteraUserData(extra(intent, "firstName", "Sam"), extra(intent, "lastName", "Sdk"),
                        extra(intent, "email", "sdkuser@example.com"), extra(intent, "phone", "5555550100")),
                settings,
                this);
    }

    private static String extra(Intent intent, String name, String defaultValue) {
        String value = intent.getStringExtra(name);
        return value != null ? value : defaultValue;
    }

    @Override
    public void onComplete() {
        Log.i(TAG, "SDK outcome: completed");
        outcomeTextView.setText("SDK outcome: completed");
    }

    @Override
    public void onError(Throwable throwable) {
        Log.e(TAG, "SDK outcome: error", throwable);
        outcomeTextView.setText("SDK outcome: error: " + throwable);
    }
}
