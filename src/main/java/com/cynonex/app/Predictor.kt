/*
 * Estimates how fast the battery drains from the stored samples, and the level that is left after
 * a number of hours at that rate.
 */
package com.cynonex.app

object Predictor {

    /**
     * % per hour lost on battery, over consecutive samples (by time) where neither is charging and
     * the level did not rise; 0.0 when there is no such pair.
     */
    fun drainPerHour(samples: List<BatterySample>): Double {
        var drop = 0
        var ms = 0L
        samples.sortedBy { it.time }.zipWithNext { a, b ->
            if (!a.charging && !b.charging && b.level <= a.level) {
                drop += a.level - b.level
                ms += b.time - a.time
            }
        }
        return if (ms > 0) drop / (ms / HOUR_D) else 0.0
    }

    /** Level expected after [hours] at [rate] % per hour; may fall below 0. */
    fun predict(level: Int, hours: Double, rate: Double): Double = level - rate * hours
}
