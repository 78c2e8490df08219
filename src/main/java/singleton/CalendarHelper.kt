package singleton

import android.content.ContentValues
import android.provider.CalendarContract
import io.britera.android.patient.model.AddToCalendarResponse
import io.britera.android.patient.pwa.view.PWAActionHandler
import io.britera.android.patient.pwa.view.PWAActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Puts an appointment sent by the web page into the device calendar.
 */
object CalendarHelper {
    // Date and time as the page sends them, e.g. "2026-12-18" and "10:30" or "10:30 AM".
    private val formats = listOf("yyyy-MM-dd hh:mm a", "yyyy-MM-dd HH:mm", "MM/dd/yyyy hh:mm a", "MM/dd/yyyy HH:mm")

    private const val ONE_HOUR = 60 * 60 * 1000L

    /**
     * Inserts the event into the first calendar of the device (id 1 when none is listed) and hands the new event's id (the
     * path under Events.CONTENT_URI) to [callback], or null when the event could not be added.
     */
    fun addToCalendar(activity: PWAActivity, response: AddToCalendarResponse, callback: PWAActionHandler) {
        val event = response.event
        val start = parseStart("${event.date} ${event.time}")
        val calendarId = firstCalendarId(activity)
        if (start == null) {
            callback(null)
            return
        }
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, event.eventName)
            put(CalendarContract.Events.DESCRIPTION, event.providerName)
            put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, start + ONE_HOUR)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        val uri = activity.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
        callback(uri?.lastPathSegment)
    }

    private fun parseStart(text: String): Long? {
        for (pattern in formats) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US)
                format.isLenient = false
                return format.parse(text)?.time
            } catch (e: ParseException) {
                // try the next pattern
            }
        }
        return null
    }

    private fun firstCalendarId(activity: PWAActivity): Long {
        activity.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID),
            null,
            null,
            null,
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getLong(0)
            }
        }
        return 1L
    }
}
