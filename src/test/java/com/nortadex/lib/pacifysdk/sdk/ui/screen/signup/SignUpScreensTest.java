/*
 * Robolectric tests of the sign-up flow, each run against a reset server and a sample host started
 * with key and value arguments. newUser builds those arguments for a new session and email, then
 * steps past the intro. The tests then walk the basic info, promo code and plan screens, checking
 * where the flow stays on a refusal, which toast it shows, and the prices it prints. The intro
 * test instead fires the links of the terms text and reads the browser intents recorded on the
 * application.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.sdk.SdkSampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpScreensTest {

    private static SdkSampleHost newUser(String... extras) throws Exception {
        StandInServer.start().reset();
        String[] all = new String[extras.length + 4];
        all[0] = "token";
        all[1] = "sdk-session-new";
        all[2] = "email";
        all[3] = "new@example.com";
        System.arraycopy(extras, 0, all, 4, extras.length);
        SdkSampleHost host = SdkSampleHost.start(all);
        host.tap("next_from_intro");
        return host;
    }

    @Test
    public void theIntroLinksOpenTheTermsAndThePrivacyPolicyInABrowser() throws Exception {
        StandInServer.start().reset();
        // Started without newUser because the links under test are on the intro, which newUser
        // would tap past.
        SdkSampleHost host = SdkSampleHost.start("token", "sdk-session-new");
        TextView terms = (TextView) host.device.view("terms_and_conditions_text_view");
        Spanned links = (Spanned) terms.getText();
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);

        // Span 0 is the terms link and span 1 the privacy link, in the order the text holds them,
        // as the two asserted URLs show.
        spans[0].onClick(terms);
        Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://legal.example/terms-and-conditions/", page.getDataString());
        spans[1].onClick(terms);
        assertEquals("https://legal.example/privacy-policy",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        host.close();
    }

    @Test
    public void anEmailThatIsAlreadyTakenIsRefusedOnBasicInfo() throws Exception {
        SdkSampleHost host = newUser();
        host.type("email_edit_text", "patient@example.com");
        host.tap("next_from_basic_info");

        // A refused email leaves the flow on the basic info screen, with the server's message
        // shown as a toast.
        assertTrue(host.screen() instanceof BasicInfoSdkScreen);
        assertEquals("Email has already been taken", ShadowToast.getTextOfLatestToast());
        host.close();
    }

    @Test
    public void anUnknownCodeIsRefusedAndSkippingShowsFullPrices() throws Exception {
        SdkSampleHost host = newUser("coupon", "NOPE99");
        host.tap("next_from_basic_info");
        host.tap("go_button");
        // An unknown code keeps the flow on the promo code screen instead of moving on to the
        // plans.
        assertTrue(host.screen() instanceof PromoCodeSdkScreen);
        assertEquals("Coupon code not found", ShadowToast.getTextOfLatestToast());

        host.tap("dont_have_a_code");
        assertTrue(host.screen() instanceof SubscriptionPlansSdkScreen);
        // Without a code, plan 0 shows its undiscounted total.
        host.pickPlan(0);
        assertEquals("$59", host.text("order_total_value"));
        host.close();
    }

    @Test
    public void skippingTheCodeIsHiddenWhenTheHostDisablesIt() throws Exception {
        SdkSampleHost host = newUser("skipPromoCode", "false");
        host.tap("next_from_basic_info");

        // The check is for INVISIBLE exactly, so a control hidden with GONE would fail it.
        assertEquals(View.INVISIBLE, host.device.view("dont_have_a_code").getVisibility());
        host.close();
    }

    @Test
    public void aCanadianPostalCodeAddsItsProvinceTaxToTheDiscountedPrice() throws Exception {
        SdkSampleHost host = newUser("currency", "CAD", "coupon", "SAVE20");
        host.tap("next_from_basic_info");
        host.tap("go_button");
        host.pickPlan(0);
        host.type("postal_code_edit_text", "K1A 0B1");
        // Settling before reading gives the work started by the postal code change time to update
        // the totals.
        host.device.settle();

        assertEquals("CDN$63.20", host.text("order_plan_value"));
        assertEquals("CDN$8.22", host.text("tax_value"));
        // The total is the plan price plus the tax: 63.20 + 8.22 = 71.42. Here the tax is 13% of
        // the discounted price, since 63.20 × 0.13 = 8.216, which rounds to 8.22.
        assertEquals("CDN$71.42", host.text("order_total_value"));
        host.close();
    }
}
