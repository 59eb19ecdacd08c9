package app.colors

import androidx.compose.ui.graphics.Color

/** The app's two accent colours for Compose code (packed Compose colour values). */
object ThemeColors {
    @JvmStatic
    fun getPrimaryColor(): Long = Color(0xFF2D7FF9).value.toLong()

    @JvmStatic
    fun getSecondaryColor(): Long = Color(0xFF8A8F98).value.toLong()
}
