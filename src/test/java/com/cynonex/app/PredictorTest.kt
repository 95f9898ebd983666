/*
 * Checks drainPerHour on shuffled samples that include charging and rising pairs, and on a single
 * sample, and checks that predict can go below zero.
 */
package com.cynonex.app

import org.junit.Assert.assertEquals
import org.junit.Test

class PredictorTest {
    @Test fun drainCountsOnlyFallingPairsOnBattery() {
        val samples = listOf(
            BatterySample(3 * HOUR, 70, false),
            BatterySample(0, 90, false),
            BatterySample(HOUR, 80, false), // 10% in the hour before
            BatterySample(2 * HOUR, 85, true), // charging pairs are skipped
            BatterySample(4 * HOUR, 75, false), // and so is a rise
            BatterySample(5 * HOUR, 71, false),
        )
        // Sorted by time, only 0h→1h (10 points) and 4h→5h (4 points) count, so 14 points over 2
        // hours gives 7.0.
        assertEquals(7.0, Predictor.drainPerHour(samples), 1e-9)
        assertEquals(0.0, Predictor.drainPerHour(listOf(BatterySample(0, 50, false))), 0.0)
        // 50 - 10 * 8 = -30; the result is not clamped at zero.
        assertEquals(-30.0, Predictor.predict(50, 8.0, 10.0), 1e-9)
    }
}
