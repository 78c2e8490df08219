/*
 * Robolectric tests for PWAActivity, which loads the PWA from BASE into a WebView. The page calls
 * the app through a JavaScript bridge named "Android", and the app calls the page by evaluating
 * JavaScript. Each test resets the server and idles the main looper. It then opens the activity
 * with open(), with or without the url, title and type that a notification tap sends. js() calls
 * bridge methods by reflection, the way the page would, while handleNativeAction, PWAActions and
 * the WebViewClient are called directly. Results are read from the ShadowWebView, the shadow
 * application's started intents, the content resolver and the view model. Permissions must be
 * granted before open(), because missing ones are requested at start with request code 100.
 */
package io.britera.android.patient.pwa.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braze.Braze;

import java.util.List;

import host.ComposeScreen;
import host.Device;
import io.britera.android.patient.R;
import io.britera.android.patient.settings.view.SettingsActivity;
import io.britera.android.patient.webpage.view.WebpageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PWAActivityTest {

    static final String BASE = "http://localhost:8089/pwa/";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();

    @Before
    public void startUp() {
        StandInServer.start().reset();
        // The device after start-up: the application's remote-config fetch has finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        device.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PWAActivity open(String url) throws Exception {
        Intent intent = new Intent(app, PWAActivity.class);
        // Title and type are added only together with a url. The first test shows they reach the
        // page as push_notification_subject and push_notification_type.
        if (url != null) intent.putExtra("url", url).putExtra("title", "New message").putExtra("type", "chat");
        device.open(intent);
        return (PWAActivity) device.current();
    }

    private static ShadowWebView web(PWAActivity a) {
        return shadowOf(a.getWebView());
    }

    /** Calls the bridge method as the page's window.Android would, then lets the UI thread run. */
    private void js(PWAActivity a, String method, String json) throws Exception {
        // Gets the object registered under "Android" and looks up the named method taking one
        // String. A bridge method with any other signature makes getMethod throw
        // NoSuchMethodException.
        Object bridge = web(a).getJavascriptInterface("Android");
        bridge.getClass().getMethod(method, String.class).invoke(bridge, json);
        // Bridge calls may post their work to the UI thread, so settle runs that work before any
        // assertion reads the result.
        device.settle();
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** The host device has granted every permission the PWA asks for. */
    private void grantAll() {
        // These six permissions are all the ones the PWA asks for. Granting them before open()
        // leaves none missing at start.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void opensOnTheRemoteConfigBaseUrlAndOnBasePlusUrlWithTappedAnalytics() throws Exception {
        PWAActivity a = open(null);
        // With no url the activity loads BASE itself and registers the bridge.
        assertEquals(BASE, web(a).getLastLoadedUrl());
        assertNotNull(web(a).getJavascriptInterface("Android"));
        device.close();

        a = open("chat?conversationId=c-1");
        assertEquals(BASE + "chat?conversationId=c-1", web(a).getLastLoadedUrl());
        // After a url open, the page is told of the tap through onNotificationTapped, with the
        // intent's title and type as JSON.
        assertEquals("onNotificationTapped('{\"push_notification_subject\":\"New message\",\"push_notification_type\":\"chat\"}')",
                web(a).getLastEvaluatedJavascript());
    }

    @Test
    public void cameraDeniedForGoodShowsTheDeniedDialogWhoseOkOpensAppSettings() throws Exception {
        PWAActivity a = open(null);
        // At start every permission not yet held is asked for.
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        // Starting a meeting asks for the meeting permissions with request code 120, which differs
        // from the start-up code 100.
        js(a, "zoomMeetingStarted", "");
        assertEquals(120, shadowOf(a).getLastRequestedPermission().requestCode);
        // Denied with no rationale to show: the denied dialog.
        a.onRequestPermissionsResult(120, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        device.settle();
        // ComposeScreen reads the texts of the Compose content under the decor view, which
        // includes the dialog.
        List<String> texts = ComposeScreen.texts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(a.getString(R.string.alert_location_permission_denied_title)));
        assertTrue(ComposeScreen.click(a.getWindow().getDecorView(), a.getString(R.string.alert_ok)));
        device.settle();
        // OK opens this app's details screen in system settings and clears
        // showPermissionDeniedAlert, which closes the dialog.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(a.getViewModel().uiState.getValue().showPermissionDeniedAlert);
    }

    @Test
    public void pullToRefreshReloadsAndTheBridgeTurnsItOffAndOn() throws Exception {
        PWAActivity a = open(null);
        SwipeRefreshLayout swipe = Device.find(a.getWindow().getDecorView(), SwipeRefreshLayout.class);
        assertTrue(swipe.isEnabled());
        // PWAActions built with 0 acts as refresh; invoking it reloads the WebView exactly once.
        new PWAActions(a, 0).invoke();
        assertEquals(1, web(a).getReloadInvocations());
        // enablePullToRefresh takes JSON with a boolean "value" and switches the
        // SwipeRefreshLayout in both directions.
        js(a, "enablePullToRefresh", "{\"value\":false}");
        assertFalse(swipe.isEnabled());
        js(a, "enablePullToRefresh", "{\"value\":true}");
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void backGoesBackInTheWebHistoryOnlyWhenThereIsOne() throws Exception {
        PWAActivity a = open(null);
        // Built with 1, the action is back. It calls goBack only when the WebView reports that it
        // can go back.
        new PWAActions(a, 1).invoke();
        assertEquals(0, web(a).getGoBackInvocations());
        web(a).setCanGoBack(true);
        new PWAActions(a, 1).invoke();
        assertEquals(1, web(a).getGoBackInvocations());
    }

    @Test
    public void linksDialMailOpenTheExternalPageOrLoadInPlace() throws Exception {
        grantAll();
        PWAActivity a = open(null);
        WebView w = a.getWebView();
        WebViewClient client = web(a).getWebViewClient();

        // Each link that leaves the page returns true, meaning the WebView does not load it, and
        // starts an intent: tel: starts ACTION_DIAL and mailto: starts ACTION_SENDTO.
        assertTrue(client.shouldOverrideUrlLoading(w, request("tel:5551234")));
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(w, request("mailto:care@example.com")));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
        // Other https hosts open in WebpageActivity, with the address under "url_key".
        assertTrue(client.shouldOverrideUrlLoading(w, request("https://www.example.org/help")));
        Intent external = shadowOf(app).getNextStartedActivity();
        assertEquals(WebpageActivity.class.getName(), external.getComponent().getClassName());
        assertEquals("https://www.example.org/help", external.getStringExtra("url_key"));
        // BASE pages and the auth0 login host return false, so they load in place. The auth host
        // also sets isAuthPage. The final null shows that neither in-place load started an
        // activity.
        assertFalse(client.shouldOverrideUrlLoading(w, request(BASE + "dashboard")));
        assertFalse(client.shouldOverrideUrlLoading(w, request("https://tenant.auth0.com/login")));
        assertTrue(a.getViewModel().isAuthPage);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signinSuccessChangesTheBrazeUser() throws Exception {
        Braze.enableMockNetworkRequestsAndDropEventsMode();
        PWAActivity a = open(null);
        // The numeric userId 4711 becomes the Braze user id string "4711".
        js(a, "signinSuccess", "{\"userId\":4711}");
        assertEquals("4711", Braze.getInstance(a).getCurrentUser().getUserId());
    }

    @Test
    public void zoomMeetingStartedTurnsRefreshOffAndEndedTurnsItOn() throws Exception {
        // Only the three meeting permissions are granted up front, unlike the camera-denied test.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        PWAActivity a = open(null);
        js(a, "zoomMeetingStarted", "");
        assertFalse(a.getViewModel().uiState.getValue().isPullToRefreshEnabled);
        // During a meeting the WebChromeClient is a PermissionGrantingChromeClient, and
        // pull-to-refresh stays off until zoomMeetingEnded.
        assertTrue(web(a).getWebChromeClient() instanceof PermissionGrantingChromeClient);
        js(a, "zoomMeetingEnded", "");
        assertTrue(a.getViewModel().uiState.getValue().isPullToRefreshEnabled);
    }

    @Test
    public void addToCalendarInsertsTheEventAndOpensIt() throws Exception {
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        PWAActivity a = open(null);
        // The event gives a date and a 12-hour time. 10:30 PM must become DTSTART at 22:30 on that
        // day in the default time zone, as the SimpleDateFormat parse below works out.
        js(a, "addToCalender", "{\"data\":{\"date\":\"2026-12-18\",\"eventId\":\"e1\",\"eventName\":\"Prenatal visit\","
                + "\"providerName\":\"Dr. Lee\",\"time\":\"10:30 PM\"}}");
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(a.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        assertEquals("Prenatal visit", values.getAsString(CalendarContract.Events.TITLE));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).parse("2026-12-18 22:30").getTime(),
                (long) values.getAsLong(CalendarContract.Events.DTSTART));
        // After the insert, an ACTION_VIEW intent opens the new event by a URI under
        // Events.CONTENT_URI.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().startsWith(CalendarContract.Events.CONTENT_URI + "/"));
    }

    @Test
    public void addToCalendarWithoutCalendarPermissionAsksAgainAndInsertsNothing() throws Exception {
        PWAActivity a = open(null);
        // No calendar permission is granted here, so nothing is inserted and the start-up request
        // code 100 is used again.
        js(a, "addToCalendar", "{\"data\":{\"date\":\"2026-12-18\",\"eventId\":\"e1\",\"eventName\":\"Visit\","
                + "\"providerName\":\"x\",\"time\":\"10:30\"}}");
        assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void openSettingsScreenStartsSettingsForAResultOnce() throws Exception {
        grantAll();
        PWAActivity a = open(null);
        js(a, "openSettingsScreen", "{\"data\":{\"name\":\"Ana\"}}");
        // Settings is started for a result, with the bridge's raw JSON passed on unchanged under
        // json_extra.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("{\"data\":{\"name\":\"Ana\"}}", settings.getStringExtra("json_extra"));
        // A second call while settings is open starts nothing.
        js(a, "openSettingsScreen", "{}");
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void nativeActionsCallThePage() throws Exception {
        PWAActivity a = open(null);
        // A cookie is set so the test can show that sign-out clears it.
        CookieManager.getInstance().setCookie(BASE, "session=abc");
        a.handleNativeAction("signOut", null);
        assertEquals("onSignoutClick()", web(a).getLastEvaluatedJavascript());
        // The cache and cookies are cleared in the callback of the onSignoutClick evaluation, so
        // that callback is invoked here by hand.
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertTrue(web(a).wasClearCacheCalled());
        assertNull(CookieManager.getInstance().getCookie(BASE));

        // The value set on pageUrl is sent to the page as device_token, as the assertion that
        // follows shows.
        a.getViewModel().pageUrl.setValue("token-1");
        device.settle();
        assertEquals("handleDeviceTokenRegistration('{\"device_token\":\"token-1\",\"device_type\":\"Android\"}')",
                web(a).getLastEvaluatedJavascript());

        // commit writes the preference synchronously, so the language handler reads "es".
        a.getSharedPreferences("Britera", 0).edit().putString("lang", "es").commit();
        a.handleNativeAction("changeLanguage", null);
        assertEquals("onLanguageSwitch('es')", web(a).getLastEvaluatedJavascript());

        // Analytics actions pass the raw JSON into the page function inside single quotes.
        a.handleNativeAction("analyticsEventReceived", "{\"x\":1}");
        assertEquals("onNotificationReceived('{\"x\":1}')", web(a).getLastEvaluatedJavascript());
        a.handleNativeAction("analyticsEventTapped", "{\"x\":2}");
        assertEquals("onNotificationTapped('{\"x\":2}')", web(a).getLastEvaluatedJavascript());
    }

    @Test
    public void navToUrlLocalizesPathsAndOpensExternalPages() throws Exception {
        grantAll();
        PWAActivity a = open(null);
        a.getSharedPreferences("Britera", 0).edit().putString("lang", "es").commit();
        // The language in the leading locale segment is replaced by the stored one while the
        // region is kept: en-US becomes es-US, loaded under BASE.
        a.handleNativeAction("navToUrl", "en-US/new-client-insurance-form/7/1");
        assertEquals(BASE + "es-US/new-client-insurance-form/7/1", web(a).getLastLoadedUrl());
        // The auth0 URL loads in the WebView as it is, while other absolute URLs open outside the
        // WebView with the address under "url_key".
        a.handleNativeAction("navToUrl", "https://tenant.auth0.com/authorize");
        assertEquals("https://tenant.auth0.com/authorize", web(a).getLastLoadedUrl());
        a.handleNativeAction("navToUrl", "https://www.example.org/terms");
        assertEquals("https://www.example.org/terms", shadowOf(app).getNextStartedActivity().getStringExtra("url_key"));
    }

    /**
     * Every request looks like a user-tapped main-frame GET without redirect, so the requests in
     * these tests differ only in their URL.
     */
    private static WebResourceRequest request(String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }
}
