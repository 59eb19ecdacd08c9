package app.hostmenu

import android.content.Context
import android.util.TypedValue

/** Resolves theme attributes to the resources the current theme gives them. */
object ResourceResolver {

    /** The resource id the context's theme gives the attribute, or 0 when it gives none. */
    @JvmStatic
    fun resolveAttributeResId(context: Context, attr: Int): Int {
        val typedValue = TypedValue()
        return if (context.theme.resolveAttribute(attr, typedValue, true)) typedValue.resourceId else 0
    }
}
