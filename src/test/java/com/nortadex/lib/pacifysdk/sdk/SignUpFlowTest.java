/*
 * Runs the SDK's sign-up through SdkSampleHost from the intro page to the final page and then
 * home. It covers a paid plan with a coupon, an organization code with and without the host's
 * gating key, a gift code, and a declined card. Each test resets StandInServer and starts the host
 * with a new session token, an email and a coupon as extras. It then taps through the pages by
 * view id and reads the user the server stored.
 */
package com.nortadex.lib.pacifysdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortadex.lib.pacifysdk.sdk.ui.screen.HomeSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.BasicInfoSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.FinalSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.IntroSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PaymentDetailsSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PointOfSaleSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PromoCodeSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.SubscriptionPlansSdkScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {

    @Test
    public void aNewEmailSignsUpWithACouponAndACardToTheFinalPageAndHome() throws Exception {
        StandInServer.start().reset();
        // The email and coupon extras pre-fill the basic-info email field and the promo-code
        // field.
        SdkSampleHost host = SdkSampleHost.start("token", "sdk-session-new", "email", "new@example.com", "coupon", "SAVE20");
        assertTrue(host.screen() instanceof IntroSdkScreen);

        host.tap("next_from_intro");
        assertTrue(host.screen() instanceof BasicInfoSdkScreen);
        assertEquals("new@example.com", host.text("email_edit_text"));
        host.type("phone_number_edit_text", "5555550111");
        host.tap("next_from_basic_info");

        assertTrue(host.screen() instanceof PromoCodeSdkScreen);
        assertEquals("SAVE20", host.text("promocode_field"));
        // go_button applies the pre-filled SAVE20 code and moves on to the plans.
        host.tap("go_button");

        assertTrue(host.screen() instanceof SubscriptionPlansSdkScreen);
        host.pickPlan(0);
        assertTrue(host.screen() instanceof PaymentDetailsSdkScreen);
        // The order total is read after the coupon has been applied to the first plan.
        assertEquals("$47.20", host.text("order_total_value"));
        // pay types the card number, picks 2030 as the expiry year, types CVV 123 and a last name,
        // then submits.
        host.pay("4242424242424242");

        assertTrue(host.screen() instanceof FinalSdkScreen);
        assertEquals("Sample Host gives you 1 month of unlimited video calls with lactation consultants.",
                host.text("description_text_view"));
        // The stored user keeps the SDK session token, the typed phone and an expiry one calendar
        // month from today.
        StandInServer.StoredUser created = SdkSampleHost.user("new@example.com");
        assertEquals("sdk-session-new", created.sdkToken);
        assertEquals("5555550111", created.phone);
        assertEquals(LocalDate.now().plusMonths(1).toString(), created.membershipExpires);

        // The final page's continue button reuses the next_from_intro id.
        host.tap("next_from_intro");
        assertTrue(host.screen() instanceof HomeSdkScreen);
        host.close();
    }

    @Test
    public void anOrganizationCodeSignsUpWithoutPaymentAndTheGatedHostAsksForThePointOfSale() throws Exception {
        StandInServer.start().reset();
        SdkSampleHost host = SdkSampleHost.start("token", "sdk-session-org", "email", "org@example.com",
                "coupon", "ACMEORG", "customOrgFeaturesKey", "YOUR_CUSTOM_FEATURES_KEY");
        host.tap("next_from_intro");
        // No phone is typed here, and basic info still moves on.
        host.tap("next_from_basic_info");
        // The organization code skips the plans and payment pages and goes straight to the final
        // page.
        host.tap("go_button");

        assertTrue(host.screen() instanceof FinalSdkScreen);
        assertEquals("Your membership is free, with no end date.", host.text("description_text_view"));
        // A free organization membership is stored with no expiry date.
        assertNull(SdkSampleHost.user("org@example.com").membershipExpires);
        host.tap("next_from_intro");

        // With customOrgFeaturesKey set to this value, the final page leads to the point-of-sale
        // question before home.
        assertTrue(host.screen() instanceof PointOfSaleSdkScreen);
        host.tap("have_pump_yes_button");
        host.type("point_of_sale_edit_text", "Corner Pharmacy");
        host.tap("submit");
        assertTrue(host.screen() instanceof HomeSdkScreen);
        assertEquals("Corner Pharmacy", SdkSampleHost.user("org@example.com").pointOfSale);
        host.close();
    }

    @Test
    public void withoutTheGatingKeyTheFinalPageLeadsStraightHome() throws Exception {
        StandInServer.start().reset();
        // This is the same organization sign-up with another key value, so no point of sale is
        // asked for or stored.
        SdkSampleHost host = SdkSampleHost.start("token", "sdk-session-org", "email", "org@example.com",
                "coupon", "ACMEORG", "customOrgFeaturesKey", "ANOTHER_KEY");
        host.tap("next_from_intro");
        host.tap("next_from_basic_info");
        host.tap("go_button");
        host.tap("next_from_intro");

        assertTrue(host.screen() instanceof HomeSdkScreen);
        assertNull(SdkSampleHost.user("org@example.com").pointOfSale);
        host.close();
    }

    @Test
    public void aGiftCodeSignsUpWithoutPaymentForItsMonths() throws Exception {
        StandInServer.start().reset();
        SdkSampleHost host = SdkSampleHost.start("token", "sdk-session-gift", "email", "gift@example.com", "coupon", "GIFT3M");
        host.tap("next_from_intro");
        host.tap("next_from_basic_info");
        host.tap("go_button");

        assertTrue(host.screen() instanceof FinalSdkScreen);
        // The gift code sets the expiry three months ahead without any payment page.
        assertEquals(LocalDate.now().plusMonths(3).toString(), SdkSampleHost.user("gift@example.com").membershipExpires);
        host.tap("next_from_intro");
        assertTrue(host.screen() instanceof HomeSdkScreen);
        host.close();
    }

    @Test
    public void aDeclinedPaymentShowsTheBillingMessageAndKeepsThePaymentPage() throws Exception {
        StandInServer.start().reset();
        SdkSampleHost host = SdkSampleHost.start("token", "sdk-session-new", "email", "new@example.com");
        host.tap("next_from_intro");
        host.tap("next_from_basic_info");
        // Skips the promo code and goes straight to the choice of plan.
        host.tap("dont_have_a_code");
        host.pickPlan(0);
        // The test expects the server to decline this card number.
        host.pay("1234567897");

        assertTrue(host.screen() instanceof PaymentDetailsSdkScreen);
        assertEquals("Your payment was not accepted. Please check your card details.", ShadowToast.getTextOfLatestToast());
        // A declined payment leaves no stored user for the email.
        assertNull(SdkSampleHost.user("new@example.com"));
        host.close();
    }
}
