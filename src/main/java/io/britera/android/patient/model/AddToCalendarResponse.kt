/*
 * JSON response whose "data" key holds the added calendar event.
 */
package io.britera.android.patient.model

import json.JsonName

data class AddToCalendarResponse(
    @JsonName("data") val event: CalendarEvent,
)
