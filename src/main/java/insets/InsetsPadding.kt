package insets

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max

/**
 * Pads a screen's root view by the window insets of the given types (system bars, for example),
 * leaving out the ignored types; with an IME mask, the bottom padding grows to keep the content
 * above the keyboard.
 */
class InsetsPadding @JvmOverloads constructor(
    private val typeMask: Int,
    private val imeTypeMask: Int = 0,
    private val ignoreTypes: Int = 0,
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val padding = insets.getInsets(typeMask and ignoreTypes.inv())
        val ime = if (imeTypeMask != 0) insets.getInsets(imeTypeMask) else Insets.NONE
        view.setPadding(padding.left, padding.top, padding.right, max(padding.bottom, ime.bottom))
        return insets
    }
}
