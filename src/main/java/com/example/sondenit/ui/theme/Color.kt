package com.example.sondenit.ui.theme

import androidx.compose.ui.graphics.Color

// Night sky palette — deep blues for the base, moon highlights, soft dawn accents.

val NightDeep = Color(0xFF0B0E25)        // fondo principal
val NightMid = Color(0xFF1B1F46)
val NightSurface = Color(0xFF1F2452)
val NightSurfaceHigh = Color(0xFF2A2F65)
/**
 * Primary color; content drawn on it uses NightDeep.
 */
val MoonGlow = Color(0xFFF6C97A)         // dorado primario
val MoonGlowSoft = Color(0xFFFFE7B0)     // dorado suave
val Lavender = Color(0xFFB8B5FF)         // secundario
val SkyTeal = Color(0xFF7DD9C8)          // terciario
val PinkDawn = Color(0xFFFF99B6)
val DangerRed = Color(0xFFFF6B6B)
/**
 * Text over the NightDeep background and NightMid surfaces.
 */
val OnNight = Color(0xFFEDEAFF)
/**
 * Muted text on NightSurface (surfaceVariant).
 */
val OnNightMuted = Color(0xFF9C99C7)
