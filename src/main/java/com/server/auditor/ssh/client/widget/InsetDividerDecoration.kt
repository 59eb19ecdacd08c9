/*
 * Draws a horizontal divider below each visible RecyclerView row, shortened on both sides by a
 * fixed inset on top of the list's own padding. The drawable comes from the DividerItemDecoration
 * base and can be recoloured through setTint.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

class InsetDividerDecoration(
    context: Context,
    private val color: Int? = null,
    private val inset: Int = 0
) : DividerItemDecoration(context, VERTICAL) {
    /**
     * Read once at construction; if it is null, onDraw draws nothing and setTint does nothing.
     */
    private val divider = drawable

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // With width 1080, inset 16 and no padding, the divider spans x 16 to 1064.
        val left = inset + parent.paddingLeft
        val right = parent.width - inset - parent.paddingRight
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
            divider?.let {
                // The divider sits just under the row's bottom margin and is as tall as the
                // drawable's intrinsic height.
                val top: Int = child.bottom + params.bottomMargin
                val bottom: Int = top + it.intrinsicHeight
                it.setBounds(left, top, right, bottom)
                it.draw(canvas)
            }
        }
    }

    fun setTint(tintColor: Int) {
        divider?.apply {
            setTint(tintColor)
            invalidateSelf()
        }
    }
}
