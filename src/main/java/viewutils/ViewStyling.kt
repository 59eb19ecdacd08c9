package viewutils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewOutlineProvider

/** Gives the view the touch ripple of a borderless button. */
fun View.ripple() {
    isClickable = true
    foreground = RippleDrawable(ColorStateList.valueOf(Color.argb(0x33, 0x80, 0x80, 0x80)), null, null)
}

/** Clips the view to a rounded rectangle of the given corner radius (in pixels). */
fun View.cornerRadius(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    clipToOutline = true
}

/** A count of seconds as minutes and seconds, "mm:ss". */
fun formatSeconds(seconds: Int): String = String.format(java.util.Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)
