package utils

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import app.hostmenu.ThemeUtils

/** The colour that the context's theme gives the attribute. */
@ColorInt
fun Context.getColorFromAttr(@AttrRes attr: Int): Int = ThemeUtils.getColorFromAttr(this, attr)
