/*
 * Paints a rounded bubble with a snippet variable's name inside it. The intrinsic size comes from
 * the text paint plus a fixed dp padding, so the text size, typeface and name should be set before
 * the size is read. Only setBubbleColor calls invalidateSelf; the other setters rely on a later
 * redraw.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue

/**
 * A snippet variable drawn as a rounded bubble holding its name; the script editor puts it over the
 * "<name>" text of the variable.
 */
class SnippetVariableDrawable(private val context: Context) : Drawable() {

    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var variableName = ""
    /**
     * Computed once from the display metrics at construction. It serves as the horizontal inset,
     * the corner radius and the extra height.
     */
    private val padding = dp(6f)

    fun setBubbleColor(color: Int) {
        bubblePaint.color = color
        invalidateSelf()
    }

    /** The text size in sp. */
    fun setTextSize(sizeSp: Int) {
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat(), context.resources.displayMetrics
        )
    }

    fun setTypeface(typeface: Typeface) {
        textPaint.typeface = typeface
    }

    fun setVariableName(name: String) {
        variableName = name
    }

    fun getVariableName(): String = variableName

    /**
     * The measured name plus padding on both sides. An 80 px name with 12 px padding gives 104.
     */
    override fun getIntrinsicWidth(): Int = (textPaint.measureText(variableName) + 2 * padding).toInt()

    /**
     * Font spacing plus a single padding. Spacing 40 with padding 12 gives 52.
     */
    override fun getIntrinsicHeight(): Int = (textPaint.fontSpacing + padding).toInt()

    override fun draw(canvas: Canvas) {
        val bounds = RectF(bounds)
        canvas.drawRoundRect(bounds, padding, padding, bubblePaint)
        // Centres the text vertically. Ascent is negative and descent positive, so with centre 26,
        // ascent -30 and descent 8, the baseline is 26 + 11 = 37.
        val baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(variableName, bounds.left + padding, baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        bubblePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    /**
     * The filter applies only to the text; the bubble keeps its own colour.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)
}
