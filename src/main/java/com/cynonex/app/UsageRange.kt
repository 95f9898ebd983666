/*
 * Analysis windows, each with a title resource and length in hours.
 */
package com.cynonex.app

/** Окно анализа использования. */
enum class UsageRange(val title: Int, val hours: Long) {
    Night(R.string.range_12h, 12),
    Day(R.string.range_24h, 24),
    Week(R.string.range_7d, 24 * 7),
}
