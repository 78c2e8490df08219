/*
 * One calendar event: its id, name, provider name, date and time, all as strings.
 */
package io.britera.android.patient.model

data class CalendarEvent(
    val date: String,
    val eventId: String,
    val eventName: String,
    val providerName: String,
    val time: String
)
