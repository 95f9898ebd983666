/*
 * Renders a scrollable Compose settings screen where the user can switch the guard on or off, pick
 * a warning threshold and fire test actions. The guard flag and threshold are read from Store
 * once, when the screen is first composed. They are then kept in Compose state and written back to
 * Store when the user changes them. The two notification buttons first check Notifier.canNotify
 * and show a long toast instead of posting if that check fails. The last button hands work to
 * Scheduler.runNow and confirms with a short toast.
 */
package com.cynonex.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** Guard on/off, warning threshold, test buttons. */
@Composable
fun SettingsScreen() {
    val ctx = LocalContext.current
    // remember keeps one Store instance across recompositions, so the setters in the callbacks
    // below always write through the same object.
    val store = remember { Store(ctx) }

    // Seeded from Store only on first composition; later changes made to Store outside this screen
    // are not picked up while it stays composed.
    var enabled by remember { mutableStateOf(store.guardEnabled) }
    var threshold by remember { mutableFloatStateOf(store.thresholdPercent.toFloat()) }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Card(Modifier.fillMaxWidth()) {
            Row(
                Modifier.padding(20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.settings_guard_t), fontWeight = FontWeight.Bold)
                    Text(
                        stringResource(R.string.settings_guard_d),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The callback updates the on-screen state and persists to Store in the same step,
                // so the switch and stored flag stay in step.
                Switch(
                    checked = enabled,
                    onCheckedChange = { enabled = it; store.guardEnabled = it },
                )
            }
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(20.dp)) {
                // The label tracks the live slider value during a drag, while Store is updated
                // only when the drag ends.
                Text(
                    stringResource(R.string.settings_threshold, threshold.roundToInt()),
                    fontWeight = FontWeight.Bold,
                )
                // With four steps between 5 and 30 the slider snaps to whole multiples of 5, so
                // roundToInt only turns a value such as 15.0 into 15 before it is saved.
                Slider(
                    value = threshold,
                    onValueChange = { threshold = it },
                    onValueChangeFinished = { store.thresholdPercent = threshold.roundToInt() },
                    valueRange = 5f..30f,
                    steps = 4, // 5,10,15,20,25,30
                )
            }
        }

        // Test buttons
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.settings_tests), fontWeight = FontWeight.Bold)
                // The early return exits only this click lambda, so nothing is posted when
                // notifications are blocked.
                OutlinedButton(onClick = {
                    if (!Notifier.canNotify(ctx)) { notificationsOffToast(ctx); return@OutlinedButton }
                    Notifier.warn(
                        ctx, ctx.getString(R.string.test_warn_title),
                        Format.warningText(ctx, System.currentTimeMillis() + 7 * HOUR, 18, 2.0),
                    )
                }) { Text(stringResource(R.string.test_warn_button)) }

                OutlinedButton(onClick = {
                    if (!Notifier.canNotify(ctx)) { notificationsOffToast(ctx); return@OutlinedButton }
                    Notifier.report(
                        ctx, ctx.getString(R.string.test_report_title),
                        ctx.getString(R.string.report_drop, 12, 80, 68, ctx.getString(R.string.report_verdict_good)) +
                            "\n" +
                            ctx.getString(R.string.report_busiest, "WhatsApp"),
                    )
                }) { Text(stringResource(R.string.test_report_button)) }

                // Run the scheduled work right away.
                OutlinedButton(onClick = {
                    Scheduler.runNow(ctx)
                    Toast.makeText(ctx, ctx.getString(R.string.run_now_toast), Toast.LENGTH_SHORT).show()
                }) { Text(stringResource(R.string.run_now_button)) }
            }
        }

        Text(
            stringResource(R.string.version_line, BuildConfig.VERSION_NAME),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * A long toast tells the user why a test notification did not appear.
 */
private fun notificationsOffToast(ctx: Context) {
    Toast.makeText(ctx, ctx.getString(R.string.notif_off_toast), Toast.LENGTH_LONG).show()
}
