/*
 * The application. It hands WorkManager its configuration, so WorkManager starts on first use
 * (Scheduler's calls) without a startup provider.
 */
package com.cynonex.app

import android.app.Application
import androidx.work.Configuration

class CynoNexApp : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
