/*
 * A charset row: setCharsetForUI fills the value and the inherited-group hint, and a row tap
 * reaches the listener while the row is enabled.
 */
package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.util.AttributeSet
import editoractions.CharsetActionsListener

/** The charset row: the charset in use and, when inherited, the group it comes from. */
class CharsetEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : EditorRowLayout(context, attrs) {

    private var listener: CharsetActionsListener? = null

    init {
        titleView.text = "Charset"
    }

    fun setCharsetActionsListener(listener: CharsetActionsListener) {
        this.listener = listener
    }

    fun setCharsetForUI(charset: String, inheritedTitle: String?) {
        valueView.text = charset
        showInheritedHint(inheritedTitle)
    }

    override fun onRowClicked() {
        // Only isEnabled gates this tap, not the LOCKED state. Without a listener the tap does
        // nothing.
        if (isEnabled) listener?.onCharsetClicked()
    }
}
