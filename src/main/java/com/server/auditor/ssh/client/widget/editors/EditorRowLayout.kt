package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import editorstate.EditorState

/**
 * A config editor row: a title, a value line and a hint line ("inherited from <group>"). Rows that
 * are Pro-only report a tap as locked while their state is LOCKED.
 */
abstract class EditorRowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), StatefulEditor {

    protected val titleView = TextView(context)
    protected val valueView = TextView(context)
    protected val hintView = TextView(context)
    protected var editorState: EditorState = EditorState.OPEN

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(valueView)
        addView(hintView)
        hintView.visibility = View.GONE
        super.setOnClickListener { onRowClicked() }
    }

    override fun setState(state: EditorState) {
        this.editorState = state
    }

    protected val isLocked: Boolean
        get() = editorState == EditorState.LOCKED

    protected open fun onRowClicked() {}

    protected fun showInheritedHint(groupTitle: String?) {
        hintView.text = groupTitle ?: ""
        hintView.visibility = if (groupTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
