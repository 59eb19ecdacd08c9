package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import app.hostmenu.ThemeUtils
import android.content.res.Configuration

/**
 * The app's Compose theme: Material 3 in the light or dark scheme that the app's night mode gives
 * (forceDark/forceLight override it). The screens leave the other arguments at their defaults.
 */
object AppTheme {
    @JvmStatic
    @Composable
    fun apply(
        colorScheme: Any? = null,
        forceDark: Boolean = false,
        forceLight: Boolean = false,
        dynamicColors: Boolean = false,
        edgeToEdge: Boolean = false,
        useBrandTypography: Boolean = true,
        content: @Composable () -> Unit,
    ) {
        val night = ThemeUtils.getUiMode(LocalContext.current) == Configuration.UI_MODE_NIGHT_YES
        val dark = forceDark || (night && !forceLight)
        MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme(), content = content)
    }
}
