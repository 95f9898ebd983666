/*
 * Shows which apps ran over the chosen UsageRange. Without usage access it shows a prompt that
 * opens the system screen for it instead; access is checked again on every resume, so the list
 * appears on returning from there. A tap on an app opens its system details.
 */
package com.cynonex.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect

/**
 * Reads the usage-access state once and again on every resume, then shows either the access prompt
 * or the usage list for the selected range.
 */
@Composable
fun AppsScreen() {
    val context = LocalContext.current
    var granted by remember { mutableStateOf(Usage.hasPermission(context)) }
    // The effect is keyed on Unit, so recomposition does not restart it, but each ON_RESUME runs
    // the block again. Coming back from the system settings screen therefore updates granted and
    // recomposes into the list; there is nothing to undo on pause.
    LifecycleResumeEffect(Unit) {
        granted = Usage.hasPermission(context)
        onPauseOrDispose { }
    }

    if (!granted) {
        Card(Modifier.fillMaxWidth().padding(16.dp)) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.usage_title), fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.usage_body))
                Button(onClick = { Usage.openPermissionSettings(context) }) { Text(stringResource(R.string.usage_go)) }
            }
        }
        // Returning here means the range state and the query below are only composed once access
        // is granted.
        return
    }

    var range by remember { mutableStateOf(UsageRange.Night) }
    // The window ends now and reaches back the range's hours; it is queried again when the range changes.
    val apps = remember(range) {
        // HOUR is milliseconds in an hour, so a 24-hour range queries from now - 24 * HOUR to now;
        // now is fixed when the range is chosen, not on each recomposition.
        val now = System.currentTimeMillis()
        // The query runs inside remember on the composition thread, and its result is kept until
        // range changes or the screen leaves composition.
        Usage.query(context, now - range.hours * HOUR, now)
    }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one chip per UsageRange entry in declaration order; tapping one sets
                // range, which re-keys the remember above and runs a new query.
                UsageRange.entries.forEach { r ->
                    FilterChip(selected = r == range, onClick = { range = r }, label = { Text(stringResource(r.title)) })
                }
            }
        }
        // An empty result shows only the empty message; otherwise the hint heads the rows.
        if (apps.isEmpty()) {
            item { Text(stringResource(R.string.usage_empty)) }
        } else {
            item {
                Text(
                    stringResource(R.string.usage_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // LazyColumn keys must be unique, so the query result must hold at most one entry per
            // package; a repeated package name makes the list throw.
            items(apps, key = { it.packageName }) { AppRow(it) }
        }
    }
}

@Composable
private fun AppRow(app: AppUsage) {
    val context = LocalContext.current
    // The icon is loaded once per package name and cached across recompositions; a null icon
    // leaves the row with text only (see 97).
    val icon = remember(app.packageName) { Usage.icon(context, app.packageName) }
    // The whole card is the tap target, and it opens the system details page for this package.
    Card(Modifier.fillMaxWidth().clickable { Usage.openAppDetails(context, app.packageName) }) {
        Row(
            Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (icon != null) Image(icon, contentDescription = null, modifier = Modifier.size(40.dp))
            Column {
                Text(app.label, fontWeight = FontWeight.Bold)
                // Both durations go on one line, joined by two spaces; with 90 minutes in the
                // foreground and none in the background this reads "1 h 30 min" and "0 min".
                Text(
                    stringResource(R.string.usage_fg, Format.duration(context, app.foregroundMs)) + "  " +
                        stringResource(R.string.usage_bg, Format.duration(context, app.backgroundMs)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
