package com.server.auditor.ssh.client.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The password strength bar of the sign-up password step: the meter's score, 0 (weak) to 4. */
class PasswordStrengthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    init {
        max = 4
    }

    fun setStrength(score: Int) {
        progress = score
    }
}
