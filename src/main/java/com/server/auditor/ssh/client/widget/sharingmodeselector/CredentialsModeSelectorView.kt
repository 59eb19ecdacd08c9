/*
 * Shows the sharing mode as a localized label and reports taps through an optional callback.
 */
package com.server.auditor.ssh.client.widget.sharingmodeselector

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.server.auditor.ssh.client.R

/** The credentials sharing mode line of an identity editor; a tap asks for another mode. */
class CredentialsModeSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextView(context, attrs) {

    interface OnCredentialsModeSelectorCallback {
        fun onSelectorClicked()
    }

    private var callback: OnCredentialsModeSelectorCallback? = null

    init {
        setOnClickListener { callback?.onSelectorClicked() }
    }

    /**
     * Passing null detaches the callback, after which taps do nothing.
     */
    fun setCallback(callback: OnCredentialsModeSelectorCallback?) {
        this.callback = callback
    }

    /**
     * Only multikey and credentials_sharing have their own labels; any other value shows the
     * no-sharing label.
     */
    fun setMode(credentialsMode: String) {
        text = context.getString(
            when (credentialsMode) {
                "multikey" -> R.string.credentials_mode_multikey
                "credentials_sharing" -> R.string.credentials_mode_sharing
                else -> R.string.credentials_mode_no_sharing
            }
        )
    }
}
