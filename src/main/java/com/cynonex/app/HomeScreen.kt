/*
 * Builds and shows the home screen. loadHome gathers the battery reading, the next alarm, a drain
 * rate from stored samples and a predicted level at alarm time into one HomeState. HomeScreen
 * renders that state as an optional notification prompt followed by battery, alarm and report
 * cards. A generation counter is bumped on every resume and once a minute, and both the loaded
 * state and the notification check are remembered against it, so each bump rereads everything. The
 * private cards only read the HomeState they are given.
 */
package com.cynonex.app

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * Reads storage and system state synchronously on every call. predicted stays null when no alarm
 * is set, and the rate is computed even then.
 */
fun loadHome(context: Context): HomeState {
    val store = Store(context)
    val battery = Battery.read(context)
    val alarm = Battery.nextAlarm(context)
    val rate = Predictor.drainPerHour(store.samples())
    val predicted = alarm?.let {
        // Converts the millisecond gap to fractional hours, so an alarm 5,400,000 ms away gives
        // 1.5.
        val hoursUntil = (it - System.currentTimeMillis()) / HOUR_D
        Predictor.predict(battery.level, hoursUntil, rate)
    }
    return HomeState(battery, alarm, rate, predicted, store.thresholdPercent, store.lastReportText, store.lastReportTime)
}

@Composable
fun HomeScreen() {
    val context = LocalContext.current
    // Used only as a cache key: changing it invalidates the remember calls below and forces a
    // fresh load.
    var gen by remember { mutableIntStateOf(0) }

    // Fires on every resume, including the first, so returning from the settings screen reloads
    // the state. There is nothing to undo on pause.
    LifecycleResumeEffect(Unit) {
        gen++
        onPauseOrDispose { }
    }

    // Reload the state once a minute while the screen is shown.
    LaunchedEffect(Unit) {
        // Runs until the effect is cancelled when HomeScreen leaves composition.
        while (true) {
            delay(MINUTE)
            gen++
        }
    }
    // loadHome runs during composition, once per gen value.
    val state = remember(gen) { loadHome(context) }
    // Kept as a var so the permission callback can update the prompt at once instead of waiting
    // for the next gen bump.
    var canNotify by remember(gen) { mutableStateOf(Notifier.canNotify(context)) }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        canNotify = Notifier.canNotify(context)
        // A denial falls through to the system settings page, where the user can still enable
        // notifications.
        if (!granted) Notifier.openSettings(context)
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (!canNotify) {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.notif_needed_title), color = Amber, fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.notif_needed_body))
                    Button(onClick = {
                        if (Build.VERSION.SDK_INT >= 33) {
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        } else {
                            Notifier.openSettings(context)
                        }
                    }) { Text(stringResource(R.string.notif_allow)) }
                }
            }
        }
        BatteryCard(state)
        AlarmCard(state)
        ReportCard(state)
    }
}

@Composable
private fun BatteryCard(s: HomeState) {
    val color = levelColor(s.battery.level.toDouble())
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The level is an integer percent, and the bar takes a 0–1 fraction, so 45 becomes
            // 0.45.
            Text("${s.battery.level}%", color = color, fontSize = 64.sp, fontWeight = FontWeight.Black)
            LinearProgressIndicator(
                progress = { s.battery.level / 100f },
                modifier = Modifier.fillMaxWidth().height(10.dp).clip(RoundedCornerShape(5.dp)),
                color = color,
                trackColor = MaterialTheme.colorScheme.surfaceVariant,
            )
            Spacer(Modifier.height(10.dp))
            Text(stringResource(if (s.battery.charging) R.string.charging else R.string.not_charging))
            // Shows one decimal place in the default locale, so 3.27 shows as "3.3".
            Text(
                stringResource(R.string.drain_rate, "%.1f".format(s.rate)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun AlarmCard(s: HomeState) {
    val context = LocalContext.current
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.alarm_title), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            if (s.alarm == null) {
                Text(stringResource(R.string.no_alarm))
            } else {
                Text(Format.dayTime(context, s.alarm), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                // A null prediction counts as 0.0. The rounded, non-negative value is used only
                // for display, while the comparisons below use the unrounded value.
                val predicted = s.predicted ?: 0.0
                val rounded = predicted.roundToInt().coerceAtLeast(0)
                // Charging wins over the prediction. Otherwise, with a threshold of 20, 30 or more
                // is green, 20 up to 30 is amber and anything lower is red. For example, 27.4 is
                // amber and shows 27.
                val (text, color) = when {
                    s.battery.charging -> stringResource(R.string.verdict_charging) to Green
                    predicted >= s.threshold + 10 -> stringResource(R.string.verdict_ok, rounded) to Green
                    predicted >= s.threshold -> stringResource(R.string.verdict_edge, rounded) to Amber
                    else -> stringResource(R.string.verdict_bad, rounded) to Red
                }
                Text(text, color = color, fontWeight = FontWeight.SemiBold)

                // Matches exactly the amber and red cases above.
                if (!s.battery.charging && predicted < s.threshold + 10) {
                    OutlinedButton(onClick = { Battery.openBatterySaver(context) }) {
                        Text(stringResource(R.string.battery_saver_button))
                    }
                }
            }
        }
    }
}

@Composable
private fun ReportCard(s: HomeState) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.report_title), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // The report time is formatted only when report text exists.
            if (s.reportText == null) {
                Text(stringResource(R.string.report_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                Text(s.reportText)
                Text(
                    Format.dayTime(LocalContext.current, s.reportTime),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
