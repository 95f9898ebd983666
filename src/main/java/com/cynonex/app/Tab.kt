/*
 * Declares the four navigation tabs in order, each pairing a string resource ID for its title with
 * a filled Material icon.
 */
package com.cynonex.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

enum class Tab(val title: Int, val icon: ImageVector) {
    Home(R.string.tab_home, Icons.Filled.Home),
    Apps(R.string.tab_apps, Icons.Filled.Build),
    Premium(R.string.tab_premium, Icons.Filled.Star),
    Settings(R.string.tab_settings, Icons.Filled.Settings)
}
