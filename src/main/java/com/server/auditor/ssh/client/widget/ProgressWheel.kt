/*
 * Draws a fraction done, either as a filled bar from the left edge or as a stroked arc from the
 * top. Every setter stores its value and calls invalidate so onDraw repaints with the new mode or
 * fraction.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** Shows a fraction (0..1) done, as a bar when linear, otherwise as a ring. */
class ProgressWheel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var linear = false
    var progress = 0f
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF1FAF6F")
        strokeWidth = 6f
    }
    private val bounds = RectF()

    fun setLinearProgress(isLinear: Boolean) {
        linear = isLinear
        invalidate()
    }

    fun setInstantProgress(value: Float) {
        // Out-of-range input is clamped. For example, 1.4 becomes 1 and -0.2 becomes 0.
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (linear) {
            paint.style = Paint.Style.FILL
            // The bar's width scales with progress. A 200 px view at 0.25 fills 50 px.
            canvas.drawRect(0f, 0f, width * progress, height.toFloat(), paint)
        } else {
            paint.style = Paint.Style.STROKE
            // The arc's bounds are inset by the stroke width on every side so the stroke stays
            // inside the view.
            bounds.set(paint.strokeWidth, paint.strokeWidth, width - paint.strokeWidth, height - paint.strokeWidth)
            // The sweep starts at -90°, the top, and runs clockwise. A progress of 0.5 sweeps
            // 180°.
            canvas.drawArc(bounds, -90f, 360f * progress, false, paint)
        }
    }
}
