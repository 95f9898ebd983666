/*
 * Posts the guard's notifications on two channels, one for warnings and one for morning reports,
 * tells whether the app may notify, and opens the app's notification settings.
 */
package com.cynonex.app

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Holds no state; every call takes the Context it needs.
 */
object Notifier {

    /**
     * The channel ids are checked by the startup test. Changing one creates a new channel, and the
     * user's settings on the old channel do not carry over.
     */
    private const val CHANNEL_WARN = "warn"
    private const val CHANNEL_REPORT = "report"
    /**
     * Each kind posts under one fixed id, so a new warning replaces the shown warning and a new
     * report replaces the shown report rather than stacking.
     */
    private const val ID_WARN = 1
    private const val ID_REPORT = 2

    /**
     * Notifications on Android 8+ need their channel to exist first. Creating an existing id again
     * updates its name and description, but not its importance.
     */
    fun createChannels(context: Context) {
        val nm = NotificationManagerCompat.from(context)
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_WARN, context.getString(R.string.channel_warn_name), NotificationManager.IMPORTANCE_HIGH)
                .apply { description = context.getString(R.string.channel_warn_desc) }
        )
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_REPORT, context.getString(R.string.channel_report_name), NotificationManager.IMPORTANCE_DEFAULT)
                .apply { description = context.getString(R.string.channel_report_desc) }
        )
    }

    /**
     * Warnings go to the high-importance channel and reports to the default one.
     */
    fun warn(context: Context, title: String, text: String) = post(context, CHANNEL_WARN, ID_WARN, title, text)

    fun report(context: Context, title: String, text: String) = post(context, CHANNEL_REPORT, ID_REPORT, title, text)

    private fun post(context: Context, channel: String, id: Int, title: String, text: String) {
        // The big-text style shows the whole text, which runs to several lines.
        val notification = Notification.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_stat_battery)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(Notification.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .build()
        // Posting does not check canNotify; callers that care check it first.
        NotificationManagerCompat.from(context).notify(id, notification)
    }

    /** Notifications are enabled and, on Android 13 and later, POST_NOTIFICATIONS is granted. */
    fun canNotify(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < 33 ||
                context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)

    /** Opens this app's notification settings. */
    fun openSettings(context: Context) {
        // NEW_TASK is needed because the context may be the application rather than an activity.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Some devices have no handler for the per-app page, so the general settings screen is
            // opened instead.
            context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
