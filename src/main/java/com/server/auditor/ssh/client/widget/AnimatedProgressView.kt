package com.server.auditor.ssh.client.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A horizontal progress line that moves to the progress it is given and reports each step, from
 * 0 to 1, to its callback; the progress screens go on once it reaches 1.
 */
class AnimatedProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ProgressBar(context, attrs, 0, android.R.style.Widget_Material_ProgressBar_Horizontal) {

    private var callback: ((Float) -> Unit)? = null
    private var current = 0f
    private var animator: ValueAnimator? = null

    init {
        max = STEPS
    }

    fun setCallback(callback: ((Float) -> Unit)?) {
        this.callback = callback
    }

    fun setProgress(progress: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(current, progress).apply {
            duration = ANIMATION_MS
            addUpdateListener {
                current = it.animatedValue as Float
                setProgress((current * STEPS).toInt())
                callback?.invoke(current)
            }
        }.also { it.start() }
    }

    private companion object {
        const val STEPS = 1000
        const val ANIMATION_MS = 500L
    }
}
