/*
 * Runs one guard pass: stores a battery sample, sends a one-time morning report after a tracked
 * alarm has fired, records the next alarm, and warns when the predicted level at that alarm falls
 * below the user's threshold. State carries between passes through Store, so an alarm tracked in
 * one pass is reported by a later pass once its time has gone by.
 */
package com.cynonex.app

import android.content.Context

object GuardEngine {

    fun run(context: Context) {
        val store = Store(context)
        val now = System.currentTimeMillis()

        // 1. Sample battery.
        val sample = Battery.read(context)
        store.addSample(sample)
        val samples = store.samples()

        // 2. Detect a wake-up: the tracked alarm has fired within the last 4 hours and wasn't reported yet.
        val tracked = store.trackedAlarm
        // Requires a tracked alarm between 1 and now, at most 4 hours old; 0 means nothing is
        // tracked, and an alarm 5 hours past is skipped.
        if (tracked in 1..now && tracked != store.lastReportedAlarm && now - tracked < 4 * HOUR) {
            buildMorningReport(context, samples, tracked)?.let { report ->
                store.lastReportText = report
                store.lastReportTime = now
                Notifier.report(context, context.getString(R.string.report_title), report)
            }
            // Marked as handled even when the report was null, so a night with too few samples is
            // not retried.
            store.lastReportedAlarm = tracked
        }

        // 3. Capture the next alarm if one is set (a future wake-up).
        val nextAlarm = Battery.nextAlarm(context)
        // Only overwritten when an alarm exists, so an alarm that has fired stays tracked for the
        // report check on later passes.
        if (nextAlarm != null) store.trackedAlarm = nextAlarm

        // 4. Guard: if a future alarm exists and we're on battery, predict and warn.
        if (!store.guardEnabled || nextAlarm == null || sample.charging) return
        // e.g. an alarm 8.5 hours away gives 8.5.
        val hoursToAlarm = (nextAlarm - now).toDouble() / HOUR_D
        if (hoursToAlarm <= 0 || hoursToAlarm > 14) return   // ignore alarms more than 14 hours away

        val rate = Predictor.drainPerHour(samples)
        val predicted = Predictor.predict(sample.level, hoursToAlarm, rate)

        // No warning when the predicted level is at or above the threshold, e.g. 30 predicted
        // against a threshold of 20.
        if (predicted >= store.thresholdPercent) return   // looks OK — stay quiet

        // Throttle: don't spam the same alarm.
        val sameAlarm = store.lastWarnedAlarm == nextAlarm
        // A repeat warning for the same alarm comes only after 3 hours; a different alarm time
        // warns at once.
        val recentlyWarned = now - store.lastWarnTime < 3 * HOUR
        if (sameAlarm && recentlyWarned) return

        store.lastWarnedAlarm = nextAlarm
        store.lastWarnTime = now
        Notifier.warn(context,
            context.getString(R.string.warn_title),
            Format.warningText(context, nextAlarm, sample.level, predicted),
        )
    }

    /**
     * Build the morning report for the night that ended at [alarm]. Null if there aren't
     * enough battery samples to say anything useful.
     */
    fun buildMorningReport(context: Context, samples: List<BatterySample>, alarm: Long): String? {
        // The window runs from 9 hours before to 30 minutes after the alarm, and sorting makes
        // first and last the earliest and latest readings.
        val night = samples
            .filter { it.time in (alarm - 9 * HOUR)..(alarm + 30 * MINUTE) }
            .sortedBy { it.time }

        if (night.size < 2) return null

        val first = night.first()
        val last = night.last()

        // If we were charging at any point overnight, "SOC drop" is meaningless — say so.
        val charged = night.any { it.charging }
        if (charged) return context.getString(R.string.report_charged, last.level)

        // e.g. 82% at the first sample and 64% at the last gives a drop of 18, which is judged
        // high.
        val drop = first.level - last.level
        val verdict = when {
            drop >= 15 -> R.string.report_verdict_high
            else -> R.string.report_verdict_good
        }
        val base = context.getString(R.string.report_drop, drop, first.level, last.level, context.getString(verdict))

        // Attach the app with the most background time during the night.
        val apps = Usage.query(context, first.time, last.time)
        val busiest = apps.filter { it.backgroundMs > 0 }.maxByOrNull { it.backgroundMs }

        return buildString {
            append(base)
            if (busiest != null) {
                append('\n')
                append(context.getString(R.string.report_busiest, busiest.label))
            }
        }
    }
}
