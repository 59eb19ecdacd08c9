package colors

import android.view.View
import app.hostmenu.ThemeUtils

/** Theme colours read through a view's context. */
object ViewColors {

    @JvmStatic
    fun getAttrColor(view: View, attr: Int): Int = ThemeUtils.getColorFromAttr(view.context, attr)
}
