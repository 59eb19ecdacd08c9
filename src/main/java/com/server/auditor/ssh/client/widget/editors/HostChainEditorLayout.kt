/*
 * Shows a host chain header in the value line of an EditorRowLayout row and sends row taps to a
 * callback.
 */
package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.util.AttributeSet

/** The host chain row: the chain's header ("a -> b"), own or inherited; a tap edits the chain. */
class HostChainEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : EditorRowLayout(context, attrs) {

    interface OnHostChainEditorCallback {
        fun onLockedClicked()
        fun onEditorClicked()
    }

    private var callback: OnHostChainEditorCallback? = null

    init {
        titleView.text = "Host chain"
    }

    fun setOnHostChainEditorCallback(callback: OnHostChainEditorCallback) {
        this.callback = callback
    }

    /**
     * An own header passes null to clear the inherited hint, while setInheritedHostChainHeader
     * passes the group title; whichever is called last decides the hint.
     */
    fun setHostChainHeader(header: String) {
        valueView.text = header
        showInheritedHint(null)
    }

    fun setInheritedHostChainHeader(header: String, groupTitle: String) {
        valueView.text = header
        showInheritedHint(groupTitle)
    }

    /**
     * A locked row reports onLockedClicked instead of opening the editor; with no callback set,
     * the tap does nothing.
     */
    override fun onRowClicked() {
        if (isLocked) callback?.onLockedClicked() else callback?.onEditorClicked()
    }
}
