/*
 * A WorkManager worker that runs one GuardEngine pass; any Exception is discarded and success is
 * returned, so a failed pass is not retried.
 */
package com.cynonex.app

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class GuardWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Never throw to WorkManager; errors are ignored and the work always reports success.
        try {
            GuardEngine.run(applicationContext)
        } catch (e: Exception) {
            // swallow; next run continues
        }
        return Result.success()
    }
}
