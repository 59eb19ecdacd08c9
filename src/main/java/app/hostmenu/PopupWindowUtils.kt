package app.hostmenu

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.core.content.res.ResourcesCompat

/**
 * Small helpers shared by screens and stores: theme colours, float resources, preference reads and
 * the empty JSON list default.
 */
object PopupWindowUtils {

    /** Shows the text in the popup window, as a tooltip under the anchor view. */
    @JvmStatic
    fun showTooltip(popupWindow: android.widget.PopupWindow, anchor: android.view.View, text: String?) {
        popupWindow.contentView = android.widget.TextView(anchor.context).apply {
            this.text = text
            setPadding(16, 8, 16, 8)
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(anchor)
    }

    /** The default of a JSON list kept in preferences: an empty list. */
    @JvmStatic
    fun getDefaultValue(): String = "[]"

    /** The colour an attribute of the context's theme points at. */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) {
            throw Resources.NotFoundException("Theme attribute not found: $attr")
        }
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    @JvmStatic
    @ColorInt
    fun resolveAttrColor(context: Context, @AttrRes attr: Int): Int = getThemeColor(context, attr)

    @JvmStatic
    @ColorInt
    fun getAttributeColor(context: Context, @AttrRes attr: Int): Int = getThemeColor(context, attr)

    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @AttrRes attr: Int): Int = getThemeColor(context, attr)

    /** A float dimension written as `<item type="dimen" format="float">`. */
    @JvmStatic
    fun getFloat(resources: Resources, @DimenRes id: Int): Float = ResourcesCompat.getFloat(resources, id)

    @JvmStatic
    fun getFloatDimen(resources: Resources, @DimenRes id: Int): Float = getFloat(resources, id)

    /** The long stored under the key, or the default when there is none. */
    @JvmStatic
    fun getLong(preferences: SharedPreferences, key: String, defaultValue: Long?): Long? =
        if (preferences.contains(key)) preferences.getLong(key, 0L) else defaultValue

    /** Makes a `when` over a sealed type a checked expression. */
    @JvmStatic
    fun <T> exhaustive(value: T): T = value

    @JvmStatic
    fun <T> dismiss(value: T): T = value

    /** The date as the sync server writes dates: ISO-8601 in UTC. */
    @JvmStatic
    fun formatDate(date: java.util.Date): String = date.toInstant().toString()

    /** Paints the text with a left-to-right gradient from one colour to the other. */
    @JvmStatic
    fun applyGradient(textView: android.widget.TextView, @ColorInt startColor: Int, @ColorInt endColor: Int) {
        val width = textView.paint.measureText(textView.text.toString())
        textView.paint.shader = android.graphics.LinearGradient(
            0f, 0f, width, textView.textSize, startColor, endColor, android.graphics.Shader.TileMode.CLAMP
        )
        textView.invalidate()
    }

    /** Text colours of a clickable text view: one while it is enabled, the other while it is not. */
    fun setTextColors(view: android.widget.TextView, @ColorInt buttonsEnabledTextColor: Int, @ColorInt buttonDisabledTextColor: Int) {
        view.setTextColor(
            android.content.res.ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(buttonsEnabledTextColor, buttonDisabledTextColor),
            )
        )
    }
}
