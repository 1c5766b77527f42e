/*
 * Pairs a notification payload and its NotificationCompat builder with a click intent that stays
 * private to the class.
 */
package push

import android.content.Intent

import androidx.core.app.NotificationCompat

import model.NotificationPayload

class NotificationRequest(
    val payload: NotificationPayload,
    val notificationBuilder: NotificationCompat.Builder,
    private val clickIntent: Intent
)
