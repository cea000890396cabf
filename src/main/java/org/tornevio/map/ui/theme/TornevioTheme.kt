/*
 * Turns a fixed warm palette into light and dark Material 3 color schemes and wraps content in a
 * MaterialTheme that picks one of them. The caller may pass darkTheme; otherwise the system
 * night-mode flag decides. Both schemes share the same primary, secondary and tertiary accents, so
 * only backgrounds, surfaces, their text colors and the outline differ. Shapes and typography are
 * the same in either mode.
 */
package org.tornevio.map.ui.theme

import android.content.res.Configuration
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

/**
 * The accent entries of this light palette are also reused by the dark scheme.
 */
private val lightPrimary = Color(0xffa36e39)
private val lightOnPrimary = Color.White
private val lightSecondary = Color(0xff6d8a52)
private val lightOnSecondary = Color.White
private val lightTertiary = Color(0xff71aba9)
private val lightBackground = Color(0xfff7e9ca)
private val lightOnBackground = Color(0xff2a1c0e)
private val lightSurface = Color(0xffefe4c7)
private val lightOnSurface = Color(0xff2a1c0e)
private val lightSurfaceVariant = Color(0xffd9b890)

/**
 * Dark-only overrides: backgrounds and surfaces turn dark while their text colors turn light.
 */
private val darkBackground = Color(0xff1c1b1f)
private val darkOnBackground = Color(0xffefe4c7)
private val darkSurface = Color(0xff2e2c30)
private val darkOnSurface = Color(0xffefe4c7)
private val darkSurfaceVariant = Color(0xff444244)

/**
 * Roles not named here keep the library's light defaults.
 */
val LightColorScheme: ColorScheme = lightColorScheme(
    primary = lightPrimary,
    onPrimary = lightOnPrimary,
    secondary = lightSecondary,
    onSecondary = lightOnSecondary,
    tertiary = lightTertiary,
    background = lightBackground,
    onBackground = lightOnBackground,
    surface = lightSurface,
    onSurface = lightOnSurface,
    surfaceVariant = lightSurfaceVariant,
    outline = lightSecondary,
)


/**
 * The outline uses the tertiary accent here, instead of the secondary one used in light mode.
 */
val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = lightPrimary,
    onPrimary = lightOnPrimary,
    secondary = lightSecondary,
    onSecondary = lightOnSecondary,
    tertiary = lightTertiary,
    background = darkBackground,
    onBackground = darkOnBackground,
    surface = darkSurface,
    onSurface = darkOnSurface,
    surfaceVariant = darkSurfaceVariant,
    outline = lightTertiary,
)

/**
 * By default only UI_MODE_NIGHT_YES in the configuration's night bits counts as dark; an undefined
 * or "no" night mode gives the light scheme.
 */
@Composable
fun TornevioTheme(
    darkTheme: Boolean = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES,
    content: @Composable () -> Unit,
) {
    // Corner radii grow from 6 to 10 to 16 dp for small, medium and large components, and
    // Typography() keeps the library defaults.
    MaterialTheme(
        colorScheme= if(darkTheme)DarkColorScheme else LightColorScheme,
        shapes = Shapes(
            small = RoundedCornerShape(6.dp),
            medium = RoundedCornerShape(10.dp),
            large = RoundedCornerShape(16.dp)
        ),
        typography = Typography(),
        content = content
    )
}
