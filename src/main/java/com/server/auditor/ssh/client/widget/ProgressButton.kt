package com.server.auditor.ssh.client.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec
import com.google.android.material.progressindicator.IndeterminateDrawable

/**
 * A button that shows the work it started: a spinner in place of its label while the work runs,
 * and a disabled "done" look once it has finished.
 */
class ProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle,
) : MaterialButton(context, attrs, defStyleAttr) {

    enum class ButtonState { Default, Indeterminate, Complete }

    private var buttonState: ButtonState = ButtonState.Default

    private var label: CharSequence? = null

    /** Ready to be tapped, with its label. */
    fun setDefaultButtonState() {
        restoreLabel()
        icon = null
        isEnabled = true
        buttonState = ButtonState.Default
    }

    /** The work runs: a spinner instead of the label, and no taps. */
    fun setIndeterminateButtonState() {
        if (buttonState != ButtonState.Indeterminate) {
            label = text
        }
        text = null
        icon = IndeterminateDrawable.createCircularDrawable(context, CircularProgressIndicatorSpec(context, null))
        iconGravity = ICON_GRAVITY_TEXT_START
        iconPadding = 0
        isEnabled = false
        buttonState = ButtonState.Indeterminate
    }

    /** The work is done: the label again, and no more taps. */
    fun setCompleteButtonState() {
        restoreLabel()
        icon = null
        isEnabled = false
        buttonState = ButtonState.Complete
    }

    private fun restoreLabel() {
        label?.let { text = it }
        label = null
    }
}
