package events

/**
 * An event sent by the web page through the JavaScript bridge. The events that carry a message
 * keep its JSON text.
 */
sealed class Event

/** The bridge events as the PWA screen handles them: the same type as [Event]. */
typealias PWAActionCallback = Event

class SigninSuccessEvent(val json: String) : Event()

class AddToCalendarEvent(val json: String) : Event()

class EnablePullToRefreshEvent(val json: String) : Event()

class OpenSettingsEvent(val json: String) : Event()

class ZoomMeetingStartedEvent : Event()

class ZoomMeetingEndedEvent : Event()
