package osicons

import android.content.Context
import android.graphics.drawable.Drawable
import app.icons.OsIconProvider

/** The icon of an operating system, as the host lists show it. */
object OsIconDrawables {
    @JvmStatic
    fun createDrawable(osModelType: OsIconProvider.OsModelType, context: Context): Drawable? =
        osModelType.getDrawable(context)
}
