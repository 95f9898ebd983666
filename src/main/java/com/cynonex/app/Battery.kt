/*
 * Reads the battery state and next alarm-clock time from platform services, and opens
 * battery-saver settings; the three functions are independent and keep no state.
 */
package com.cynonex.app

import android.app.AlarmManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.provider.Settings

object Battery {

    /** Current battery level + charging state. Sticky-broadcast read — no permission needed. */
    fun read(context: Context): BatterySample {
        // A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything; a null intent falls through to the defaults below.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val plugged = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0

        // Any nonzero plugged source counts as charging, even when the status reports full or not
        // charging.
        val charging = plugged != 0 ||
            status == BatteryManager.BATTERY_STATUS_CHARGING

        // Scales the raw level to percent, e.g. level 45 on scale 50 gives 90; a missing level
        // yields 0.
        val percent = if (level >= 0 && scale > 0) level * 100 / scale else 0
        return BatterySample(System.currentTimeMillis(), percent, charging)
    }

    /**
     * Next scheduled alarm-clock time from the platform, or null if none is set
     * in the future.
     */
    fun nextAlarm(context: Context): Long? {
        val am = context.getSystemService(AlarmManager::class.java) ?: return null
        val next = am.nextAlarmClock ?: return null
        return next.triggerTime.takeIf { it > System.currentTimeMillis() }
    }

    fun openBatterySaver(context: Context) {
        val intent = Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Falls back to the general settings screen when no activity handles the battery-saver
            // action.
            context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

// Millisecond time units shared across the app; HOUR_D is a floating-point hour.

const val MINUTE = 60_000L

const val HOUR = 60 * MINUTE

const val DAY = 24 * HOUR

const val HOUR_D = HOUR.toDouble()
