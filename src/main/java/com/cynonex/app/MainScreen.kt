/*
 * The app's frame: a top bar with the title and the plan badge, the selected tab's screen, and a
 * bottom navigation bar over Tab.entries.
 */
package com.cynonex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen() {
    // The theme wraps the whole Scaffold, so the bars and every tab screen take their colors and
    // typography from it.
    CynoNexTheme {
        // rememberSaveable keeps the selected tab across configuration changes and process
        // recreation, which works because enum values are Serializable; a fresh start opens Home.
        var tab by rememberSaveable { mutableStateOf(Tab.Home) }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.top_title), fontWeight = FontWeight.Bold) },
                    // There is no billing, so the plan is always the free one.
                    actions = {
                        Text(
                            stringResource(R.string.badge_free),
                            Modifier.padding(end = 16.dp),
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                        )
                    },
                )
            },
            bottomBar = {
                NavigationBar {
                    // There is one item per Tab entry in declaration order, and tapping one sets
                    // tab, which recomposes the body below.
                    Tab.entries.forEach { t ->
                        NavigationBarItem(
                            selected = t == tab,
                            onClick = { tab = t },
                            icon = { Icon(t.icon, contentDescription = null) },
                            label = { Text(stringResource(t.title)) },
                        )
                    }
                }
            },
        ) { padding ->
            Box(Modifier.padding(padding)) {
                // This when must cover every Tab, so a new entry needs a branch here. Switching
                // tabs removes the previous screen from composition, dropping its remembered state
                // such as the apps range and query.
                when (tab) {
                    Tab.Home -> HomeScreen()
                    Tab.Apps -> AppsScreen()
                    Tab.Premium -> PremiumScreen()
                    Tab.Settings -> SettingsScreen()
                }
            }
        }
    }
}
