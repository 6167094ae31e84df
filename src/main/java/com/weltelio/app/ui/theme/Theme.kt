package com.weltelio.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.weltelio.app.ThemeUiModeOption
import com.weltelio.app.WelteLioUiState

/** What the screens draw with beyond the colour scheme: dark mode, the accent and the appearance flags. */
data class WelteLioAppearance(
    val dark: Boolean = false,
    val accent: Color = Color(0xFF1F8A5B),
    val blurEnabled: Boolean = true,
    val floatingBottomBarEnabled: Boolean = true,
    val floatingBottomBarBlurEnabled: Boolean = true,
)

/**
 * Static: a change recomposes the whole subtree and not just the readers, which suits rare theme
 * switches. The default applies outside WelteLioTheme.
 */
val LocalWelteLioAppearance = staticCompositionLocalOf { WelteLioAppearance() }

/** Text colour on the page background. */
fun titleColor(dark: Boolean) = if (dark) Color(0xFFF2F4F3) else Color(0xFF1B1D1C)

/** Secondary text colour on the page background. */
fun mutedColor(dark: Boolean) = if (dark) Color.White.copy(alpha = 0.6f) else Color(0xFF676C6A)

/** The colour and border colour of cards on the page background. */
fun detailCardColors(dark: Boolean): Pair<Color, Color> =
    if (dark) Color.White.copy(alpha = 0.06f) to Color.White.copy(alpha = 0.08f) else Color.White to Color.Black.copy(alpha = 0.06f)

/** The Material colours and [LocalWelteLioAppearance] from the user's theme settings. */
@Composable
fun WelteLioTheme(state: WelteLioUiState, content: @Composable () -> Unit) {
    // System follows the device setting and changes along with it.
    val dark = when (state.themeUiMode) {
        ThemeUiModeOption.System -> isSystemInDarkTheme()
        ThemeUiModeOption.Light -> false
        ThemeUiModeOption.Dark -> true
    }
    // Dark mode uses a lighter accent. The light one is also the default in WelteLioAppearance.
    val accent = if (dark) Color(0xFF6FD6A0) else Color(0xFF1F8A5B)
    // Only these slots are set. Every other colour comes from the Material default scheme.
    val colors = if (dark) {
        darkColorScheme(primary = accent, secondaryContainer = Color(0xFF24473A), background = Color(0xFF111413), surface = Color(0xFF111413), surfaceContainer = Color(0xFF1D2220))
    } else {
        lightColorScheme(primary = accent, secondaryContainer = Color(0xFFCDEBDC), background = Color(0xFFF6F8F7), surface = Color(0xFFF6F8F7), surfaceContainer = Color(0xFFFFFFFF))
    }
    // The arguments go by position in declaration order. Reordering the three Boolean fields would
    // swap them without any error.
    val appearance = WelteLioAppearance(dark, accent, state.blurEnabled, state.floatingBottomBarEnabled, state.floatingBottomBarBlurEnabled)
    CompositionLocalProvider(LocalWelteLioAppearance provides appearance) {
        MaterialTheme(colorScheme = colors, content = content)
    }
}
