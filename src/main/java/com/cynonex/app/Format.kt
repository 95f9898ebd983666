/*
 * Turns timestamps, durations and predictions into localized strings, using the first configured
 * locale and the user's 12/24-hour setting; dayTime builds on time, and warningText builds on
 * dayTime.
 */
package com.cynonex.app

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object Format {

    private fun locale(context: Context): Locale =
        context.resources.configuration.locales[0] ?: Locale.getDefault()

    /** "06:30" or "6:30 AM", matching the user's 12/24-hour preference. */
    fun time(context: Context, t: Long): String {
        val pattern = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
        return SimpleDateFormat(pattern, locale(context)).format(Date(t))
    }

    /** "tomorrow at 06:30" / "today at …" / "Friday at …". */
    fun dayTime(context: Context, t: Long): String {
        // Day offset between local midnights, rounded so a 23- or 25-hour day across a
        // daylight-saving change still counts as one; e.g. an alarm at 06:30 tomorrow gives 1.
        val days = ((startOfDay(t) - startOfDay(System.currentTimeMillis())).toDouble() / DAY).roundToInt()
        val day = when (days) {
            0 -> context.getString(R.string.today)
            1 -> context.getString(R.string.tomorrow)
            else -> SimpleDateFormat("EEEE", locale(context)).format(Date(t))
        }
        return context.getString(R.string.day_at, day, time(context, t))
    }

    fun duration(context: Context, ms: Long): String {
        // Minutes are truncated, not rounded: 119,999 ms gives 1 minute, and 150 minutes gives
        // h=2, m=30.
        val totalMin = (ms / MINUTE).toInt()
        val h = totalMin / 60
        val m = totalMin % 60
        return if (h > 0) context.getString(R.string.dur_hm, h, m) else context.getString(R.string.dur_m, m)
    }

    /**
     * Negative predictions are shown as 0, and the rest are rounded to a whole percent.
     */
    fun warningText(context: Context, alarm: Long, level: Int, predicted: Double): String =
        context.getString(
            R.string.warn_text,
            dayTime(context, alarm), level, predicted.coerceAtLeast(0.0).roundToInt(),
        )

    /** Start of the local calendar day containing [t]. */
    private fun startOfDay(t: Long): Long =
        Calendar.getInstance().apply {
            timeInMillis = t
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
}
