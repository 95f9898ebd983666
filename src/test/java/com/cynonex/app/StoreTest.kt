package com.cynonex.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()

    @Test fun samplesPersistAndArePruned() {
        val t = 10 * DAY
        listOf(t - 4 * DAY - 1, t - 2 * HOUR, t - 30_000).forEach { Store(ctx).addSample(BatterySample(it, 50, false)) }
        Store(ctx).addSample(BatterySample(t, 49, true))
        // More than 4 days older than the new sample, or less than a minute, is dropped
        assertEquals(listOf(BatterySample(t - 2 * HOUR, 50, false), BatterySample(t, 49, true)), Store(ctx).samples())
        Store(ctx).addSample(BatterySample(t - HOUR, 48, false)) // and so is any later sample
        assertEquals(listOf(BatterySample(t - 2 * HOUR, 50, false), BatterySample(t - HOUR, 48, false)), Store(ctx).samples())
    }
}
