/*
 * Draws a stroked arc that starts at the top and runs clockwise, plus an optional icon centred at
 * half the view's smaller side. While the view is indeterminate or loading, the arc is a fixed
 * quarter turn. Otherwise it is the sweep that start()'s animator drives from 0 to 360 degrees.
 * The setters only change fields and invalidate, and onDraw reads all of them on each frame.
 * onStopped is called only when an animator ends without being cancelled.
 */
package com.server.auditor.ssh.client.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * One step of a progress screen: a ring that fills once around after start() (or turns while it is
 * indeterminate or loading) and reports the end of the turn to onStopped; an icon shows in its middle.
 */
class DashRingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Six density-independent pixels; onDraw also insets the arc by this width.
        strokeWidth = 6 * resources.displayMetrics.density
        color = Color.GRAY
    }
    private val bounds = RectF()
    /**
     * Kept after a turn ends, so a finished ring stays full until something resets it.
     */
    private var sweep = 0f
    private var isIndeterminate = false
    private var isLoading = false
    private var icon: Drawable? = null
    private var iconColor: Int? = null
    private var isIconVisible = false
    private var onStopped: () -> Unit = {}
    private var animator: ValueAnimator? = null

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setIcon(drawable: Drawable) {
        // mutate keeps the colour filter from reaching other drawables that share this one's
        // state; a colour set earlier is applied to the new icon.
        icon = drawable.mutate()
        iconColor?.let { setIconColor(it) }
        invalidate()
    }

    fun setIconColor(color: Int) {
        iconColor = color
        icon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        invalidate()
    }

    fun setIconVisibility(isVisible: Boolean) {
        isIconVisible = isVisible
        invalidate()
    }

    fun setIndeterminate(isIndeterminate: Boolean) {
        this.isIndeterminate = isIndeterminate
        invalidate()
    }

    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
        // Resetting the sweep means that turning loading off without a start() leaves an empty
        // ring.
        if (isLoading) sweep = 0f
        invalidate()
    }

    fun onStopped(callback: () -> Unit) {
        onStopped = callback
    }

    /** Fills the ring once around; when the turn ends the stop callback set then is called. */
    fun start() {
        animator?.cancel()
        // Clears loading so the animated sweep is drawn instead of the fixed quarter.
        isLoading = false
        animator = ValueAnimator.ofFloat(0f, FULL_TURN).apply {
            duration = TURN_MS
            addUpdateListener {
                sweep = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                // A ValueAnimator calls onAnimationEnd after a cancel as well, so without this
                // flag a restarted or cleared ring would still fire onStopped.
                private var isCancelled = false

                override fun onAnimationCancel(animation: Animator) {
                    isCancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!isCancelled) onStopped()
                }
            })
            start()
        }
    }

    /** Stops the ring where it is, without calling back. */
    fun clear() {
        // sweep keeps its last value, so the arc stays drawn at the angle it had reached.
        animator?.cancel()
        animator = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insetting by the full stroke width keeps the stroke, which is centred on the arc's path,
        // inside the view.
        val inset = paint.strokeWidth
        bounds.set(inset, inset, width - inset, height - inset)
        val angle = if (isIndeterminate || isLoading) QUARTER_TURN else sweep
        // Starting at -90 puts the arc's start at twelve o'clock; halfway through a turn the sweep
        // is 180 and the arc covers the right half.
        canvas.drawArc(bounds, -90f, angle, false, paint)
        if (isIconVisible) {
            icon?.let {
                // For a 120×80 view the icon is 40 square, placed at left 40 and top 20.
                val size = (minOf(width, height) / 2)
                val left = (width - size) / 2
                val top = (height - size) / 2
                it.setBounds(left, top, left + size, top + size)
                it.draw(canvas)
            }
        }
    }

    private companion object {
        const val FULL_TURN = 360f
        const val QUARTER_TURN = 90f
        const val TURN_MS = 400L
    }
}
