/*
 * Exposes methods that the page's JavaScript calls through the WebView. Each method wraps its
 * message in an event and passes it to callback, which must be assigned before the first call or a
 * lateinit error is thrown. The WebView invokes these methods on its own background thread, not
 * the main thread, so callback runs there too.
 */
package io.britera.android.patient.pwa.view

import android.webkit.JavascriptInterface
import events.AddToCalendarEvent
import events.EnablePullToRefreshEvent
import events.Event
import events.OpenSettingsEvent
import events.SigninSuccessEvent
import events.ZoomMeetingEndedEvent
import events.ZoomMeetingStartedEvent

class PWAJavascriptBridge {
    /**
     * Receives the events sent from the web page.
     */
    lateinit var callback: (Event) -> Unit

    @JavascriptInterface
    fun signinSuccess(message: String) {
        callback(SigninSuccessEvent(message))
    }

    @JavascriptInterface
    fun zoomMeetingStarted(message: String) {
        // The message is dropped here and in zoomMeetingEnded; the Zoom events carry no payload.
        callback(ZoomMeetingStartedEvent())
    }

    @JavascriptInterface
    fun zoomMeetingEnded(message: String) {
        callback(ZoomMeetingEndedEvent())
    }

    @JavascriptInterface
    fun addToCalendar(message: String) {
        callback(AddToCalendarEvent(message))
    }

    @JavascriptInterface
    fun addToCalender(message: String) {
        // This builds the same event as addToCalendar, so a page calling either spelling is
        // handled identically.
        callback(AddToCalendarEvent(message))
    }

    @JavascriptInterface
    fun enablePullToRefresh(message: String) {
        callback(EnablePullToRefreshEvent(message))
    }

    @JavascriptInterface
    fun openSettingsScreen(message: String) {
        callback(OpenSettingsEvent(message))
    }
}
