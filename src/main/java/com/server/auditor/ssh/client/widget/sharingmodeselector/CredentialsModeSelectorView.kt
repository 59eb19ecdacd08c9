package com.server.auditor.ssh.client.widget.sharingmodeselector

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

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

    fun setCallback(callback: OnCredentialsModeSelectorCallback?) {
        this.callback = callback
    }

    fun setMode(credentialsMode: String) {
        text = credentialsMode
    }
}
