/*
 * Schedules GuardWorker with WorkManager: a unique periodic pass that survives restarts of the
 * app, and a one-time pass on demand.
 */
package com.cynonex.app

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object Scheduler {

    private const val GUARD_WORK = "guard"

    /** Enqueues the periodic guard pass, keeping one that is already scheduled. */
    fun ensure(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            GUARD_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<GuardWorker>(15, TimeUnit.MINUTES).build(),
        )
    }

    fun runNow(context: Context) {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequestBuilder<GuardWorker>().build())
    }
}
