/*
 * Draws a divider below each visible RecyclerView row, starting under the row's label so it lines
 * up with the text rather than the row's edge, and ending at the list's right padding. The
 * drawable comes from the DividerItemDecoration base and can be recoloured through setTint.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

class LabelDividerDecoration(context: Context) : DividerItemDecoration(context, VERTICAL) {
    companion object

    private val divider = drawable

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            // Looked up per row, so a row without an R.id.label view still gets a divider,
            // starting at the left padding.
            val label = child.findViewById<TextView>(R.id.label)
            val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
            divider?.let {
                val top: Int = child.bottom + params.bottomMargin
                val bottom: Int = top + it.intrinsicHeight
                // label.x is the label's x within its parent; padding 8 with a label at x 72
                // starts the divider at 80.
                val left = parent.paddingLeft + (label?.x?.toInt() ?: 0)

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
