/*
 * Values for the home screen: battery, next alarm, drain rate, prediction, last report.
 */
package com.cynonex.app

data class HomeState(
    val battery: BatterySample,
    val alarm: Long?,
    val rate: Double,
    val predicted: Double?,
    val threshold: Int,
    val reportText: String?,
    val reportTime: Long,
)
