/*
 * Robolectric tests of the support screen, which is reached by tapping support_label on a freshly
 * started sample host. The first test checks the screen's texts. It then fires the two clickable
 * spans of the support text and reads the intents that Robolectric recorded on the application.
 * The second test makes activity starts fail when nothing can handle them, and expects the screen
 * to report the missing mail app with a toast.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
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
public class SupportScreenTest {

    /** Taps the link (email 0, phone 1) of the support text, as a finger on it would. */
    private static void tapLink(SdkSampleHost host, int index) {
        // Calling the span's onClick directly skips touch dispatch, so no layout or movement
        // method is needed for the tap to land.
        TextView text = (TextView) host.device.view("customer_support_text_view");
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[index].onClick(text);
    }

    @Test
    public void theSupportPageOpensTheMailAppAndTheDialer() throws Exception {
        // The server is started and reset before the host in each test, so neither test depends on
        // the other's run order.
        StandInServer.start().reset();
        SdkSampleHost host = SdkSampleHost.start();
        host.tap("support_label");

        assertTrue(host.screen() instanceof SupportSdkScreen);
        assertEquals("Email us at support@example.com\nor call us at 1-800-555-0199.", host.text("customer_support_text_view"));
        assertEquals("v1.1.0(dev)", host.text("lib_version_label"));
        tapLink(host, 0);
        // getNextStartedActivity removes the intent it returns, so the call after the second tap
        // sees the dial intent rather than the mail one again.
        Intent mail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        tapLink(host, 1);
        Intent dial = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-800-555-0199", dial.getDataString());
        host.close();
    }

    @Test
    public void withoutAMailAppTheUserIsTold() throws Exception {
        StandInServer.start().reset();
        SdkSampleHost host = SdkSampleHost.start();
        host.tap("support_label");
        // With activity checking on, Robolectric makes startActivity throw when no activity
        // resolves the intent, so the mail link's start fails here.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapLink(host, 0);

        // The screen must catch that failure and answer it with this toast; an uncaught exception
        // would end the test instead.
        assertEquals("No email app was found.", ShadowToast.getTextOfLatestToast());
        host.close();
    }
}
