/*
 * The entry activity creates the notification channels, schedules the guard work and starts a pass
 * at once, then shows the Compose main screen.
 */
package com.cynonex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        Notifier.createChannels(this)

        Scheduler.ensure(this)
        Scheduler.runNow(this)

        setContent { MainScreen() }
    }
}
