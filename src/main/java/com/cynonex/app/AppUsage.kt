package com.cynonex.app

/** A single app's foreground and background usage time. */
data class AppUsage(
    val packageName: String,
    val label: String,
    val foregroundMs: Long,
    val backgroundMs: Long,
) {
    /** Weighted usage score: background time counts half as much as foreground time. */
    val score: Long get() = foregroundMs + backgroundMs / 2
}
