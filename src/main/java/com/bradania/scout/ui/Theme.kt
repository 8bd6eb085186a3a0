package com.bradania.scout.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import com.bradania.scout.core.Texts

/** Brand violet, with a lighter tone for the dark theme. */
private val Violet = Color(0xFF7C62B0)
private val VioletLight = Color(0xFFBBA9E6)

/** True when the active theme is dark; Material's ColorScheme carries no such flag. */
val LocalDarkTheme = staticCompositionLocalOf { false }

/** Scout's Material 3 theme, dark-capable; [dark] defaults to the system setting. */
@Composable
fun ScoutTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // Only the listed roles are set; every other role keeps the Material 3 default for that
    // scheme. The dark scheme uses pure black for background and surface.
    val scheme = if (dark) darkColorScheme(
        primary = VioletLight,
        onPrimary = Color(0xFF241A3A),
        background = Color(0xFF000000),
        surface = Color(0xFF000000),
        surfaceContainer = Color(0xFF1C1B20),
        surfaceContainerHigh = Color(0xFF26242B),
    ) else lightColorScheme(
        primary = Violet,
        onPrimary = Color.White,
        background = Color(0xFFF2F2F7),
        surface = Color(0xFFF2F2F7),
        surfaceContainer = Color.White,
        surfaceContainerHigh = Color.White,
    )
    // LocalDarkTheme is provided around MaterialTheme so the whole content can read it.
    CompositionLocalProvider(LocalDarkTheme provides dark) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}

/** The active wording; English by default. */
val LocalTexts = staticCompositionLocalOf { Texts.EN }

/**
 * Provides the wording, the reading direction that follows from its language (through Compose's
 * own LayoutDirection local) and the theme.
 */
@Composable
fun ScoutLocals(texts: Texts, dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // Reading direction follows the wording's language, not the device locale; the theme is
    // applied inside so it sees both locals.
    CompositionLocalProvider(
        LocalTexts provides texts,
        LocalLayoutDirection provides if (texts.language.rightToLeft) LayoutDirection.Rtl else LayoutDirection.Ltr,
    ) {
        ScoutTheme(dark, content)
    }
}
