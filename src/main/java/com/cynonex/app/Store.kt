/*
 * Persists battery samples and guard settings in a private SharedPreferences file named
 * "battery_guard". Samples live in one string of "time,level,flag" records joined by ';'.
 * samples() parses that string, and addSample reads it, prunes it, appends the new sample and
 * rewrites it whole. Each setting is a property with its own key and default, written
 * asynchronously with apply().
 */
package com.cynonex.app

import android.content.Context
import android.content.SharedPreferences

/** Лёгкое хранилище сэмплов и настроек в SharedPreferences. */
class Store(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences("battery_guard", Context.MODE_PRIVATE)

    // ---------- сэмплы ----------

    fun samples(): List<BatterySample> {
        // A missing key and a stored empty string both end up as an empty list.
        val raw = prefs.getString(KEY_SAMPLES, "").orEmpty()
        if (raw.isEmpty()) return emptyList()
        return raw.split(';').mapNotNull {
            val p = it.split(',')
            // Any record without exactly three fields, or with an unparsable time or level, is
            // skipped silently.
            if (p.size != 3) return@mapNotNull null
            val t = p[0].toLongOrNull() ?: return@mapNotNull null
            val l = p[1].toIntOrNull() ?: return@mapNotNull null
            // Charging is true only when the flag is exactly "1".
            BatterySample(t, l, p[2] == "1")
        }
    }

    // Храним ~4 дня относительно нового сэмпла; сэмплы последней минуты перед ним отбрасываются.
    fun addSample(sample: BatterySample) {
        // 4 days is 345,600,000 ms before the new sample's time.
        val cutoff = sample.time - 4 * DAY
        // For a new sample at time t, an older one at t−90,000 is kept, one at t−30,000 is
        // dropped, and any sample later than t is dropped too.
        val all = (samples().filter { it.time >= cutoff && it.time < sample.time - MINUTE } + sample)
        prefs.edit()
            .putString(KEY_SAMPLES, all.joinToString(";") {
                "${it.time},${it.level},${if (it.charging) 1 else 0}"
            })
            .apply()
    }

    // ---------- настройки ----------

    var guardEnabled: Boolean
        get() = prefs.getBoolean("guard_enabled", true)
        set(v) { prefs.edit().putBoolean("guard_enabled", v).apply() }

    /**
     * Defaults to 10 when never set.
     */
    var thresholdPercent: Int
        get() = prefs.getInt("threshold", 10)
        set(v) { prefs.edit().putInt("threshold", v).apply() }

    /**
     * This and the other Long settings read 0 until first written.
     */
    var lastWarnedAlarm: Long
        get() = prefs.getLong("last_warned_alarm", 0L)
        set(v) { prefs.edit().putLong("last_warned_alarm", v).apply() }

    var lastWarnTime: Long
        get() = prefs.getLong("last_warn_time", 0L)
        set(v) { prefs.edit().putLong("last_warn_time", v).apply() }

    var trackedAlarm: Long
        get() = prefs.getLong("tracked_alarm", 0L)
        set(v) { prefs.edit().putLong("tracked_alarm", v).apply() }

    var lastReportedAlarm: Long
        get() = prefs.getLong("last_reported_alarm", 0L)
        set(v) { prefs.edit().putLong("last_reported_alarm", v).apply() }

    /** Текст последней сохранённой сводки. */
    var lastReportText: String?
        get() = prefs.getString("last_report_text", null)
        set(v) { prefs.edit().putString("last_report_text", v).apply() }

    var lastReportTime: Long
        get() = prefs.getLong("last_report_time", 0L)
        set(v) { prefs.edit().putLong("last_report_time", v).apply() }

    private companion object {
        const val KEY_SAMPLES = "samples"
    }
}
