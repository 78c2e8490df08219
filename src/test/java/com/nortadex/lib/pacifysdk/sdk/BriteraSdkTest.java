/*
 * Checks BriteraSdk's entry and exit paths through SdkSampleHost. It covers which screen a session
 * reaches, how a server error and a back press come back to the host's delegate, and that a Dev
 * environment is refused for a delegate other than the sample host. Each host test resets
 * StandInServer and starts the example host with string extras naming the session. It then reads
 * the current screen or the outcome text the host shows.
 */
package com.nortadex.lib.pacifysdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.drawable.ColorDrawable;

import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraEnvironment;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraSdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraSupportInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.HomeSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.IntroSdkScreen;
import com.nortadex.pacifysdk.sample.SdkSampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BriteraSdkTest {

    @Test
    public void membershipCheckSendsAMemberHomeAndAnUnknownSessionToSignUp() throws Exception {
        StandInServer.start().reset();
        // Without extras, the host's default session is expected to be a member and to land on the
        // home screen, whose first provider button is the audio-only nurse.
        SdkSampleHost host = SdkSampleHost.start();
        assertTrue(host.screen() instanceof HomeSdkScreen);
        assertEquals("Nurse (audio only)", ((android.widget.Button) host.providerButton(0)).getText().toString());
        host.close();

        // An unknown session token with an email goes to the sign-up intro instead.
        host = SdkSampleHost.start("token", "sdk-session-new", "email", "new@example.com");
        assertTrue(host.screen() instanceof IntroSdkScreen);
        host.close();
    }

    @Test
    public void aServerErrorReachesOnErrorAndTheSdkActivityIsFinished() throws Exception {
        StandInServer.start().reset();
        // This session makes the membership check fail with a token-expired error.
        SdkSampleHost host = SdkSampleHost.start("token", "sdk-session-expired");

        assertTrue(host.device.current() instanceof SdkSampleActivity);
        // The outcome text is passed as the failure message, so a wrong result shows what the host
        // got.
        assertTrue(host.outcome(), host.outcome().startsWith("SDK outcome: error:"));
        assertTrue(host.outcome(), host.outcome().contains("User token expired"));
        // After the error the SDK activity is finished, control is back on SdkSampleActivity, and
        // isRunning is false.
        assertFalse(BriteraSdk.isRunning());
        host.close();
    }

    @Test
    public void backFromHomeReachesOnComplete() throws Exception {
        StandInServer.start().reset();
        SdkSampleHost host = SdkSampleHost.start();
        // Pressing back on the home screen leaves the SDK and reports completion.
        host.tap("back_button");

        assertTrue(host.device.current() instanceof SdkSampleActivity);
        assertEquals("SDK outcome: completed", host.outcome());
        assertFalse(BriteraSdk.isRunning());
        host.close();
    }

    /** A host other than the example host (a named class: an anonymous one has no canonical name). */
    static final class ReleasedHostDelegate implements BriteraSdk.BriteraDelegate {
        /**
         * The callbacks do nothing: the test only checks that call refuses this delegate.
         */
        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable throwable) {
        }
    }

    @Test
    public void devEnvironmentIsRefusedToAnyDelegateButTheSampleHost() {
        // These settings choose the Dev environment for a host named Host.
        BriteraSdkSettings settings = new BriteraSdkSettings(
                new BriteraAppearance(Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK,
                        new ColorDrawable(0xFFFFB300)),
                new BriteraEnvironment(com.nortadex.britera.framework.core.model.Environment.Dev),
                new BriteraSupportInfo("support@example.com", null), "Host");
        try {
            BriteraSdk.call(RuntimeEnvironment.getApplication(),
                    new TokensInfo(new Token("sdk-demo-api-key"), new Token("sdk-session-1")), Coupon.notExists(),
                    new BriteraUserData("Sam", "Sdk", "sdkuser@example.com"), settings, new ReleasedHostDelegate());
            fail("Dev accepted for a released host");
        } catch (IllegalArgumentException expected) {
            // The refusal must come before any activity is started.
            assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
