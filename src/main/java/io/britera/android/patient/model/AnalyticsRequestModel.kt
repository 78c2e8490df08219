/*
 * Request body giving a push notification's subject and type for analytics.
 */
package io.britera.android.patient.model

import json.JsonName

data class AnalyticsRequestModel(
    @JsonName("push_notification_subject") var pushNotificationSubject: String,
    @JsonName("push_notification_type") var pushNotificationType: String
)
