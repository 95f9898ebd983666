/*
 * Millisecond time units shared across the app; HOUR_D is a floating-point hour.
 */
@file:JvmName("BatteryKt")

package com.cynonex.app

const val MINUTE = 60_000L

const val HOUR = 60 * 60_000L

const val DAY = 24 * HOUR

const val HOUR_D = 3_600_000.0
