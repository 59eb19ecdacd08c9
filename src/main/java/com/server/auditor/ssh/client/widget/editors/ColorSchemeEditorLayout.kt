/*
 * A colour scheme row: setColorSchemeName fills the value and the inherited-group hint, and a row
 * tap reaches the listener while the row is enabled.
 */
package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.util.AttributeSet
import editoractions.ColorSchemeActionsListener

/** The colour scheme row: the scheme in use and, when inherited, the group it comes from. */
class ColorSchemeEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : EditorRowLayout(context, attrs) {

    private var listener: ColorSchemeActionsListener? = null
    private var isGroupEditor = false

    init {
        titleView.text = "Color scheme"
    }

    fun setIsGroupEditor(isGroupEditor: Boolean) {
        this.isGroupEditor = isGroupEditor
    }

    fun setColorSchemeActionsListener(listener: ColorSchemeActionsListener) {
        this.listener = listener
    }

    fun setColorSchemeName(name: String, inheritedTitle: String?) {
        valueView.text = name
        // A null or empty group title hides the hint line.
        showInheritedHint(inheritedTitle)
    }

    override fun onRowClicked() {
        // Only isEnabled gates this tap, not the LOCKED state. Without a listener the tap does
        // nothing.
        if (isEnabled) listener?.onColorSchemeClicked()
    }
}
