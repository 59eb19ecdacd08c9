package themes

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import app.hostmenu.PopupWindowUtils

/** The colour a theme attribute of this context points at. */
@ColorInt
fun Context.resolveColor(@AttrRes attr: Int): Int = PopupWindowUtils.getThemeColor(this, attr)
