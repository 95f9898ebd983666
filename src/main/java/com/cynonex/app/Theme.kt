/*
 * Defines one fixed dark Material 3 color scheme and a theme wrapper that applies it. levelColor
 * reuses the public Green, Amber and Red for charge levels.
 */
package com.cynonex.app

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Спокойная тёмная палитра, нативная для Android.
val Green = Color(0xFF22C55E)
val Amber = Color(0xFFF59E0B)
val Red = Color(0xFFEF4444)

private val Navy = Color(0xFF0F172A)
private val Slate = Color(0xFF1E293B)
private val SlateLight = Color(0xFF334155)
private val TextMain = Color(0xFFE2E8F0)
private val TextDim = Color(0xFF94A3B8)

/**
 * All four surfaceContainer roles map to Slate, so containers at every tonal level share one
 * color.
 */
private val colors: ColorScheme = darkColorScheme(
    primary = Green,
    onPrimary = Color(0xFF052E16),
    secondary = Amber,
    onSecondary = Color(0xFF3B2300),
    secondaryContainer = Color(0xFF14532D),
    onSecondaryContainer = TextMain,
    background = Navy,
    onBackground = TextMain,
    surface = Navy,
    onSurface = TextMain,
    surfaceVariant = SlateLight,
    onSurfaceVariant = TextDim,
    error = Red,
    surfaceContainer = Slate,
    surfaceContainerHigh = Slate,
    surfaceContainerHighest = Slate,
    surfaceContainerLow = Slate,
)

/** Цвет по уровню заряда: зелёный ≥40%, жёлтый ≥15%, красный ниже. */
fun levelColor(percent: Double) = when {
    // Bounds are inclusive: 40.0 gives Green, 39.9 Amber, 15.0 Amber, 14.9 Red.
    percent >= 40 -> Green
    percent >= 15 -> Amber
    else -> Red
}

@Composable
fun CynoNexTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colors, content = content)
}
