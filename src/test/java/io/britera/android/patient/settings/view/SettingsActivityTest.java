/*
 * Drives the settings screen the way the PWA opens it. Before each test, PWAActivity is opened and
 * the openSettingsScreen method of its web view's "Android" JavaScript interface is called with a
 * fixed JSON response, and the device then follows to the settings activity. Tests read and click
 * Compose texts on the settings window. After the screen finishes, they check what the PWA did
 * with the result, through the URL it last loaded and the JavaScript it last evaluated. Item,
 * language and sign-out choices each send something back, while Back sends nothing.
 */
package io.britera.android.patient.settings.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import java.util.List;

import host.ComposeScreen;
import host.Device;
import io.britera.android.patient.pwa.view.PWAActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Relative item URLs in RESPONSE are expected to resolve against this base; e.g.
     * "en-US/pregnancy-info" must end up loaded as BASE + "en-US/pregnancy-info".
     */
    static final String BASE = "http://localhost:8089/pwa/";
    /** A response as the page sends it with openSettingsScreen: no birth wish list, no privacy policy. */
    static final String RESPONSE = "{\"action\":\"openSettings\",\"data\":{\"userId\":\"7\",\"name\":\"Ana\","
            + "\"settingScreenUrl\":\"" + BASE + "settings\",\"listItems\":{\"accountUrl\":\"" + BASE + "account\","
            + "\"tutorialUrl\":\"" + BASE + "tutorial\",\"pregnancyInfoUrl\":\"en-US/pregnancy-info\","
            + "\"termsAndConditionsUrl\":\"https://www.example.org/terms\"}}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private PWAActivity pwa;

    @Before
    public void openSettingsFromThePwa() throws Exception {
        StandInServer.start().reset();
        // Runs whatever is already queued on the main looper before the activity opens, so earlier
        // posted work does not run in the middle of the test.
        shadowOf(Looper.getMainLooper()).idle();
        // The permissions are granted before the PWA opens, so any runtime permission check made
        // as it starts finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS);
        device.open(new Intent(app, PWAActivity.class));
        pwa = (PWAActivity) device.current();
        Object bridge = shadowOf(pwa.getWebView()).getJavascriptInterface("Android");
        // getJavascriptInterface returns a plain Object, so the method is looked up by name and
        // called with the JSON as its one String argument, just as the page's script would call
        // it.
        bridge.getClass().getMethod("openSettingsScreen", String.class).invoke(bridge, RESPONSE);
        device.settle();
        device.follow();
    }

    @After
    public void tearDown() {
        device.close();
        // Idled after close so work posted while the activities shut down runs before the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings screen has finished: the PWA is back with its result. */
    private void returnToPwa() throws Exception {
        // The settings activity must have finished itself; following then has to land on the very
        // same PWA instance, which now holds the result.
        assertTrue(device.current().isFinishing());
        device.follow();
        assertEquals(pwa, device.current());
    }

    private List<String> texts() {
        return ComposeScreen.texts(device.current().getWindow().getDecorView());
    }

    /**
     * n picks which match of the text to click, counted from 0, as with index 1 for the second
     * "Sign out"; settle runs posted work so the next read sees the outcome.
     */
    private boolean click(String text, int n) {
        boolean clicked = ComposeScreen.click(device.current().getWindow().getDecorView(), text, n);
        device.settle();
        return clicked;
    }

    @Test
    public void showsTheItemsOfTheResponseWithLanguageAndSignOut() {
        assertTrue(device.current() instanceof SettingsActivity);
        List<String> texts = texts();
        for (String shown : new String[]{"Account", "Language", "English", "Tutorial", "Pregnancy info",
                "Terms and conditions", "Sign out"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // RESPONSE carries no birth wish list or privacy policy URL, so those rows must not be
        // drawn.
        assertFalse(texts.contains("Birth wish list"));
        assertFalse(texts.contains("Privacy policy"));
    }

    @Test
    public void anItemReturnsNavToUrlAndThePwaLoadsIt() throws Exception {
        assertTrue(click("Pregnancy info", 0));
        returnToPwa();
        assertEquals(BASE + "en-US/pregnancy-info", shadowOf(pwa.getWebView()).getLastLoadedUrl());
        // The item's English title went to the page too.
        assertEquals("onSettingsItemClick('Pregnancy info')", shadowOf(pwa.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void choosingEspanolSavesItAndThePwaSwitchesLanguage() throws Exception {
        assertTrue(click("English", 0));
        assertTrue(click("Español", 0));
        // The choice is saved under "lang" in the "Britera" preferences before the screen returns.
        assertEquals("es", app.getSharedPreferences("Britera", 0).getString("lang", null));
        returnToPwa();
        assertEquals("onLanguageSwitch('es')", shadowOf(pwa.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void signOutConfirmedClearsTheWebSession() throws Exception {
        CookieManager.getInstance().setCookie(BASE, "session=abc");
        // The sign-out button below the row asks first; "No" keeps the screen.
        assertTrue(click("Sign out", 1));
        assertTrue(texts().toString(), texts().contains(app.getString(io.britera.android.patient.R.string.sign_out_confirmation)));
        assertTrue(click("No", 0));
        // "No" closes only the prompt; the settings activity stays open.
        assertFalse(device.current().isFinishing());
        assertTrue(click("Sign out", 1));
        assertTrue(click("Yes", 0));
        returnToPwa();
        assertEquals("onSignoutClick()", shadowOf(pwa.getWebView()).getLastEvaluatedJavascript());
        // The page answers; the app then drops the session.
        shadowOf(pwa.getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertNull(CookieManager.getInstance().getCookie(BASE));
        assertTrue(shadowOf(pwa.getWebView()).wasClearCacheCalled());
    }

    @Test
    public void backReturnsNothing() throws Exception {
        // The last JavaScript and URL are captured before Back, so the test can show afterwards
        // that the PWA did neither again.
        String js = shadowOf(pwa.getWebView()).getLastEvaluatedJavascript();
        String url = shadowOf(pwa.getWebView()).getLastLoadedUrl();
        ((SettingsActivity) device.current()).getOnBackPressedDispatcher().onBackPressed();
        ShadowActivity s = shadowOf(device.current());
        // Back finishes with RESULT_CANCELED, so the PWA gets no data to act on.
        assertEquals(Activity.RESULT_CANCELED, s.getResultCode());
        returnToPwa();
        assertEquals(js, shadowOf(pwa.getWebView()).getLastEvaluatedJavascript());
        assertEquals(url, shadowOf(pwa.getWebView()).getLastLoadedUrl());
    }
}
