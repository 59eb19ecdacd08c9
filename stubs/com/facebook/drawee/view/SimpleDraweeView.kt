// Stands in for Fresco's SimpleDraweeView (com.facebook.fresco:drawee), which is not a dependency:
// an ImageView that shows a local resource as the actual image.
package com.facebook.drawee.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class SimpleDraweeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    fun setActualImageResource(resourceId: Int) {
        setImageResource(resourceId)
    }
}
