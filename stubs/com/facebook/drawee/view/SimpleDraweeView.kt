// Stands in for Fresco's SimpleDraweeView (com.facebook.fresco:drawee), which is not a dependency:
// an ImageView that shows a local resource (or an ARGB colour) as the actual image, and a URI's
// local file through ImageView; its hierarchy keeps the rounding parameters.
package com.facebook.drawee.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.facebook.drawee.generic.GenericDraweeHierarchy

open class SimpleDraweeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    private val draweeHierarchy = GenericDraweeHierarchy()

    fun getHierarchy(): GenericDraweeHierarchy = draweeHierarchy

    /** A fully opaque ARGB value is drawn as that colour; anything else names a resource. */
    fun setActualImageResource(resourceId: Int) {
        if (resourceId ushr 24 == 0xFF) setImageDrawable(ColorDrawable(resourceId)) else setImageResource(resourceId)
    }

    fun setImageURI(uri: Uri?, callerContext: Any?) {
        setImageURI(uri)
    }

    fun setImageURI(uriString: String?, callerContext: Any?) {
        setImageURI(uriString?.let(Uri::parse))
    }
}
