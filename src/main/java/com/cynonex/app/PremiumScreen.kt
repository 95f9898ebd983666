/*
 * Presents the premium plan: a header, a tagline, the six features and a join button. The app has
 * no billing, so the button only tells, in a toast, that premium is in beta.
 */
package com.cynonex.app

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Title and description of each feature, in the order shown. */
private val features = listOf(
    R.string.feat_smart_t to R.string.feat_smart_d,
    R.string.feat_report_t to R.string.feat_report_d,
    R.string.feat_apps_t to R.string.feat_apps_d,
    R.string.feat_alarm_t to R.string.feat_alarm_d,
    R.string.feat_history_t to R.string.feat_history_d,
    R.string.feat_noads_t to R.string.feat_noads_d,
)

@Composable
fun PremiumScreen() {
    // The activity context is captured here because onClick runs outside composition, where
    // stringResource cannot be called; getString is used there instead.
    val ctx = LocalContext.current
    // verticalScroll comes before padding, so the padding scrolls with the content. The six cards
    // and the button may not fit on one screen, which is why the tests scroll to the button.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.premium_header), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.premium_tagline), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Each pair is destructured into title and description ids, giving one card per feature in
        // list order.
        features.forEach { (title, description) ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text(stringResource(title), fontWeight = FontWeight.Bold)
                    Text(stringResource(description), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // The button changes no state and keeps no record; it only shows a long toast, so the free
        // badge stays unchanged.
        Button(onClick = {
            Toast.makeText(ctx, ctx.getString(R.string.premium_beta), Toast.LENGTH_LONG).show()
        }, Modifier.fillMaxWidth()) { Text(stringResource(R.string.premium_join)) }
    }
}
