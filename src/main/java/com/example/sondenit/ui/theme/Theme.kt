/*
 * Wraps Compose content in the app's dark color scheme and typography. After each successful
 * composition it paints the status and navigation bars in the deepest background color and keeps
 * their icons light.
 */
package com.example.sondenit.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val SonDeNitColorScheme =
    darkColorScheme(
        primary = MoonGlow,
        onPrimary = NightDeep,
        secondary = Lavender,
        onSecondary = NightDeep,
        tertiary = SkyTeal,
        onTertiary = NightDeep,
        background = NightDeep,
        onBackground = OnNight,
        surface = NightMid,
        onSurface = OnNight,
        surfaceVariant = NightSurface,
        onSurfaceVariant = OnNightMuted,
        error = DangerRed,
        onError = NightDeep,
        surfaceContainerHigh = NightSurfaceHigh,
    )

@Composable
fun SonDeNitTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // Edit mode, as in layout previews, has no real Activity window, so the window setup is
    // skipped there.
    if (!view.isInEditMode) {
        SideEffect {
            // Requires the view's context to be an Activity; any other context makes this cast
            // throw.
            val window = (view.context as Activity).window
            window.statusBarColor = NightDeep.toArgb()
            window.navigationBarColor = NightDeep.toArgb()
            // False flags keep the system bar icons light so they stay visible on the dark bars.
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }
        }
    }

    MaterialTheme(
        colorScheme = SonDeNitColorScheme,
        typography = Typography,
        content = content,
    )
}
