package com.server.auditor.ssh.client.fragments.connection

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.server.auditor.ssh.client.R

/**
 * The head of the connection flow: the icon of the current step and the progress bar shown while
 * the connection is being made.
 */
class ConnectionStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val icon = ImageView(context)
    val progress = ProgressBar(context).apply { isIndeterminate = true }

    init {
        orientation = HORIZONTAL
        addView(icon)
        addView(progress)
    }

    fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress.visibility = View.GONE
    }

    /** Runs the block after the next layout pass, never at once. */
    fun postWhenReady(block: () -> Unit) {
        post { block() }
    }

    fun iconFor(resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    fun hostIcon(): Drawable? = iconFor(R.drawable.ic_os_unknown)

    fun setConnectionIcon(drawable: Drawable?) {
        icon.setImageDrawable(drawable)
    }
}
