/*
 * Reads per-app usage time from UsageStatsManager and opens related system settings screens. query
 * first checks the usage-access app op through hasPermission. It then aggregates stats for the
 * window and drops this app's own package, packages under one minute of combined time, and
 * packages without an installed ApplicationInfo. The rest are sorted by AppUsage.score. Both
 * settings launchers fall back to the general settings screen when the specific screen can't be
 * resolved.
 */
package com.cynonex.app

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap

/** Чтение времени использования приложений через UsageStatsManager (нужен «Доступ к данным об использовании»). */
object Usage {

    /** Есть ли выданное пользователем разрешение на чтение статистики. */
    fun hasPermission(context: Context): Boolean {
        val appOps = context.getSystemService(AppOpsManager::class.java) ?: return false
        @Suppress("DEPRECATION")
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        else
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        // Only MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED yields false.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /** Открывает системный экран «Доступ к данным об использовании». */
    fun openPermissionSettings(context: Context) {
        // NEW_TASK lets this start from a non-Activity context.
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Использование приложений за окно [start, end], отсортированное по убыванию полезного времени. */
    fun query(context: Context, start: Long, end: Long): List<AppUsage> {
        if (!hasPermission(context)) return emptyList()
        val usm = context.getSystemService(UsageStatsManager::class.java) ?: return emptyList()
        val pm = context.packageManager

        // Any failure while querying is treated as having no data, so the result is an empty list.
        val statsMap = try {
            usm.queryAndAggregateUsageStats(start, end)
        } catch (e: Exception) {
            emptyMap()
        }

        return statsMap.values.mapNotNull { s ->
            if (s.packageName == context.packageName) return@mapNotNull null
            val fg = s.totalTimeInForeground
            // Foreground-service time exists only on API 29+; older releases count foreground time
            // alone.
            val bg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                s.totalTimeForegroundServiceUsed else 0L
            // For example, 45,000 ms foreground plus 20,000 ms service time is 65,000 ms and is
            // kept, while 45,000 ms alone is dropped.
            if (fg + bg < MINUTE) return@mapNotNull null // меньше минуты — шум
            val name = try {
                // Uninstalled or hidden packages throw NameNotFoundException and are left out.
                pm.getApplicationLabel(pm.getApplicationInfo(s.packageName, 0)).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                return@mapNotNull null
            }
            AppUsage(s.packageName, name, fg, bg)
        }.sortedByDescending { it.score }
    }

    /**
     * The icon is rasterized to 96×96; any failure returns null instead of throwing.
     */
    fun icon(context: Context, packageName: String): ImageBitmap? = try {
        context.packageManager.getApplicationIcon(packageName)
            .toBitmap(96, 96).asImageBitmap()
    } catch (e: Exception) {
        null
    }

    /** Ведёт в системную карточку приложения. */
    fun openAppDetails(context: Context, packageName: String) {
        // Builds a "package:<name>" URI that targets that app's details screen.
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
