/*
 * Robolectric tests drive GuardEngine.run through the three inputs it reads: stored samples in
 * Store, the sticky battery broadcast set by battery(), and the next alarm clock set by alarm().
 * The clock is pinned to start through SystemClock, and the instrumented package makes the app's
 * own currentTimeMillis follow it. Each check reads the titles of notifications on the shadow
 * NotificationManager. The manager is cleared with cancelAll before each further run, so only that
 * run's posts are counted. buildMorningReport is also tested directly on fixed sample lists.
 */
package com.cynonex.app

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Sets the sticky battery state that Battery.read sees. */
fun Context.battery(level: Int, plugged: Int = 0) = sendStickyBroadcast(
    Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
        .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
)

/** Sets the next alarm clock that Battery.nextAlarm sees. */
fun Context.alarm(at: Long) = getSystemService(AlarmManager::class.java)!!.setAlarmClock(
    AlarmManager.AlarmClockInfo(at, null),
    PendingIntent.getBroadcast(this, 0, Intent("alarm"), PendingIntent.FLAG_IMMUTABLE),
)

/**
 * The test class relies on the shared helpers above and the clock set by the start field.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.cynonex.app"]) // so the app's System.currentTimeMillis follows SystemClock
class GuardEngineTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private val nm = ctx.getSystemService(NotificationManager::class.java)!!
    private val notifications = shadowOf(nm)
    // Because the clock is set while the field initializes, every test instance starts at the same
    // instant before its body runs.
    private val start = 1_800_000_000_000L.also { SystemClock.setCurrentTimeMillis(it) }

    // "android.title" is the extras key that Notification.Builder fills from setContentTitle.
    private fun titles() = notifications.allNotifications.map { it.extras.getString("android.title") }

    @Test fun passWarnsBeforeAlarmThenReportsAfterIt() {
        Notifier.createChannels(ctx)
        // From 40% two hours ago to 20% now is 20 points over 2 hours, or 10% an hour. At that
        // rate predict gives 20 - 10 * 8 = -60 at the alarm eight hours away.
        Store(ctx).addSample(BatterySample(start - 2 * HOUR, 40, false)) // 10% an hour
        ctx.battery(20)
        ctx.alarm(start + 8 * HOUR)
        GuardEngine.run(ctx)
        assertEquals(listOf(ctx.getString(R.string.warn_title)), titles())
        assertTrue(notifications.allNotifications[0].extras.getString("android.text")!!.contains("20%"))

        // Cancelling empties the shadow's list, so titles() below sees only the next pass.
        nm.cancelAll()
        // This is ten minutes past the alarm, which is when the morning report is due.
        SystemClock.setCurrentTimeMillis(start + 8 * HOUR + 10 * MINUTE)
        ctx.battery(2)
        GuardEngine.run(ctx)
        assertEquals(listOf(ctx.getString(R.string.report_title)), titles())
        val verdict = ctx.getString(R.string.report_verdict_high)
        // The arguments mean a drop of 18 points, from 20% to 2%, judged with the high verdict.
        assertEquals(ctx.getString(R.string.report_drop, 18, 20, 2, verdict), Store(ctx).lastReportText)

        nm.cancelAll()
        GuardEngine.run(ctx) // the same night is reported once
        assertEquals(emptyList<String>(), titles())
    }

    // The same alarm two hours later brings no warning, but a new alarm time warns at once. Then,
    // three hours and a minute after that warning, it warns again. The test bounds the repeat
    // interval between those two gaps.
    @Test fun warningIsThrottledForTheSameAlarm() {
        Store(ctx).addSample(BatterySample(start - 2 * HOUR, 40, false))
        ctx.battery(20)
        ctx.alarm(start + 8 * HOUR)
        GuardEngine.run(ctx)
        nm.cancelAll()
        SystemClock.setCurrentTimeMillis(start + 2 * HOUR)
        GuardEngine.run(ctx)
        assertEquals(0, notifications.size())
        ctx.alarm(start + 9 * HOUR) // another alarm time warns at once
        GuardEngine.run(ctx)
        assertEquals(1, notifications.size())
        nm.cancelAll()
        SystemClock.setCurrentTimeMillis(start + 5 * HOUR + MINUTE)
        GuardEngine.run(ctx)
        assertEquals(1, notifications.size())
    }

    @Test fun noWarningWhileChargingOrGuardOff() {
        Store(ctx).addSample(BatterySample(start - 2 * HOUR, 40, false))
        ctx.alarm(start + 8 * HOUR)
        // AC power counts as charging, so the first pass posts nothing.
        ctx.battery(20, BatteryManager.BATTERY_PLUGGED_AC)
        GuardEngine.run(ctx)
        Store(ctx).guardEnabled = false
        ctx.battery(20)
        // Moving two minutes ahead keeps this pass's battery sample from landing within a minute
        // of the last one, which Store would drop.
        SystemClock.setCurrentTimeMillis(start + 2 * MINUTE)
        GuardEngine.run(ctx)
        assertEquals(0, notifications.size())
    }

    // The cases covered: a single sample yields no report, a night with charging yields the
    // charged text with the final level, and a sample ten hours before the alarm is outside the
    // night window.
    @Test fun morningReportRules() {
        val alarm = start
        // One sample gives no pair to measure, so the result is null.
        assertNull(GuardEngine.buildMorningReport(ctx, listOf(BatterySample(alarm - HOUR, 80, false)), alarm))
        val charged = listOf(BatterySample(alarm - 8 * HOUR, 50, true), BatterySample(alarm, 100, false))
        assertEquals(ctx.getString(R.string.report_charged, 100), GuardEngine.buildMorningReport(ctx, charged, alarm))
        // A sample outside the night window is left out: 10 hours before the alarm
        val night = listOf(BatterySample(alarm - 10 * HOUR, 99, false), BatterySample(alarm - 8 * HOUR, 80, false), BatterySample(alarm, 70, false))
        val good = ctx.getString(R.string.report_verdict_good)
        // Only the 80% and 70% samples count, a drop of 10, which earns the good verdict.
        assertEquals(ctx.getString(R.string.report_drop, 10, 80, 70, good), GuardEngine.buildMorningReport(ctx, night, alarm))
    }
}
