/*
 * Robolectric and Compose tests launch MainActivity and use the app through its visible texts,
 * resolved from resources. The helpers wrap common steps: click scrolls a node into view before
 * tapping it, and open reaches a tab through another one so the screen is composed afresh.
 * startedAction reads the next intent the activity started, and usageAccess sets the usage-stats
 * app op. The tests check what launching sets up (notification channels, the periodic guard work)
 * and the behaviour of each tab, including the intents started and the toasts shown.
 */
package com.cynonex.app

import android.Manifest
import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToString
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The rule launches a new MainActivity before each test.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    private fun click(id: Int, vararg args: Any) = compose.onNodeWithText(text(id, *args)).performScrollTo().performClick()

    /** Opens [tab], passing through another tab so that its screen is composed afresh. */
    private fun open(tab: Tab) {
        // Tapping the tab already shown would keep its remembered state, so Apps serves as the
        // detour for Home and Home for every other tab.
        compose.onNodeWithText(text(if (tab == Tab.Home) Tab.Apps.title else Tab.Home.title)).performClick()
        compose.onNodeWithText(text(tab.title)).performClick()
    }

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each call sees a later
     * start.
     */
    private fun startedAction() = shadowOf(compose.activity).nextStartedActivity.action

    /**
     * Sets the GET_USAGE_STATS op for this app's uid and package to the given mode.
     */
    private fun usageAccess(mode: Int) = shadowOf(compose.activity.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), compose.activity.packageName, mode)

    @Test fun start() {
        // Prints the full semantics tree to the test output; nothing is asserted on it.
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        compose.onNodeWithText(text(R.string.top_title)).assertExists()
        compose.onNodeWithText(text(R.string.badge_free)).assertExists()
        Tab.entries.forEach { compose.onNodeWithText(text(it.title)).assertExists() }
        val nm = compose.activity.getSystemService(NotificationManager::class.java)!!
        // Both channels exist right after launch, with no notification posted, so startup creates
        // them.
        assertEquals(setOf("warn", "report"), nm.notificationChannels.map { it.id }.toSet())
        // Exactly one unique "guard" work exists after launch.
        assertEquals(1, WorkManager.getInstance(compose.activity).getWorkInfosForUniqueWork("guard").get().size)
    }

    @Test fun homeWarnsAndOpensBatterySaver() {
        val ctx = compose.activity
        val now = System.currentTimeMillis()
        Store(ctx).addSample(BatterySample(now - 2 * HOUR, 40, false))
        // With 40%, 30% and now 20% an hour apart, the drain is 10% an hour and the eight-hour
        // night runs out.
        Store(ctx).addSample(BatterySample(now - HOUR, 30, false)) // 10% an hour
        ctx.battery(20)
        ctx.alarm(now + 8 * HOUR)
        open(Tab.Home)
        compose.onNodeWithText("20%").assertExists()
        // The bad verdict is formatted here with 0 as its argument.
        compose.onNodeWithText(text(R.string.verdict_bad, 0)).assertExists()
        click(R.string.battery_saver_button)
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, startedAction())
    }

    @Test fun appsAsksForAccessThenListsApps() {
        val ctx = compose.activity
        // MODE_DEFAULT is not a grant, so the Apps tab shows the access prompt.
        usageAccess(AppOpsManager.MODE_DEFAULT)
        open(Tab.Apps)
        compose.onNodeWithText(text(R.string.usage_go)).performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, startedAction())

        // The op is granted and usage data is added before the tab is opened again, because the
        // list is only queried when the screen is composed.
        usageAccess(AppOpsManager.MODE_ALLOWED)
        val now = System.currentTimeMillis()
        shadowOf(ctx.getSystemService(UsageStatsManager::class.java)).addUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            UsageStatsBuilder.newBuilder().setPackageName("org.example.maps").setFirstTimeStamp(now - 2 * HOUR)
                .setLastTimeStamp(now - HOUR).setTotalTimeInForeground(90 * MINUTE).build(),
        )
        // Installing the package lets its label resolve to "Maps".
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.maps"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.maps"; nonLocalizedLabel = "Maps" }
        })
        open(Tab.Apps)
        compose.onNodeWithText(text(R.string.usage_hint)).assertExists()
        // 90 minutes in the foreground formats as "1 h 30 min"; no background time is set, so that
        // part reads "0 min".
        compose.onNodeWithText(text(R.string.usage_fg, "1 h 30 min") + "  " + text(R.string.usage_bg, "0 min")).assertExists()
        // Switching to seven days re-queries; Maps stays listed because its usage falls within the
        // last two hours.
        click(R.string.range_7d)
        compose.onNodeWithText("Maps").performClick()
        val details = shadowOf(ctx).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        // The details intent names the package as a package: URI.
        assertEquals("package:org.example.maps", details.dataString)
    }

    @Test fun premiumShowsFeaturesAndBeta() {
        open(Tab.Premium)
        listOf(R.string.premium_header, R.string.premium_tagline, R.string.feat_smart_t, R.string.feat_noads_d)
            .forEach { compose.onNodeWithText(text(it)).assertExists() }
        click(R.string.premium_join)
        assertEquals(text(R.string.premium_beta), ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText(text(R.string.badge_free)).assertExists()
    }

    @Test fun settingsPersistAndTestWarning() {
        val ctx = compose.activity
        open(Tab.Settings)
        // The guard switch is the only toggleable node, and one click turns it off, so it starts
        // on.
        compose.onNode(isToggleable()).performClick()
        // The slider is found by its semantics: value 10, range 5 to 30, and 4 steps, which gives
        // the positions 5, 10, 15, 20, 25 and 30, so 20 is one of them.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(10f, 5f..30f, 4)))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
        compose.onNodeWithText(text(R.string.settings_threshold, 20)).assertExists()
        assertFalse(Store(ctx).guardEnabled)
        assertEquals(20, Store(ctx).thresholdPercent)

        click(R.string.test_warn_button)
        // Without POST_NOTIFICATIONS the test button only shows a toast; after the grant below, it
        // posts the test notification.
        assertEquals(text(R.string.notif_off_toast), ShadowToast.getTextOfLatestToast())
        shadowOf(ctx.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        click(R.string.test_warn_button)
        val posted = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf(text(R.string.test_warn_title)), posted.map { it.extras.getString("android.title") })
    }
}
