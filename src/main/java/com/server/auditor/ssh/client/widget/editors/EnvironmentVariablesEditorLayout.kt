/*
 * Shows a list of NAME=value lines above a trailing add line, inside the row from EditorRowLayout,
 * and reports taps to one callback. The presenter owns the list: the row only reports indexes
 * back, so the lines shown and the presenter's list must be kept in step by calling
 * updateProperties after each change.
 */
package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** The environment variables: one line per NAME=value (tap edits, long press removes) and an add line. */
class EnvironmentVariablesEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : EditorRowLayout(context, attrs) {

    class EnvironmentVariablesProperties(val variables: List<Pair<String, String>>)

    interface EnvironmentVariablesEditorCallback {
        fun onLockedClicked()
        fun onVariableRemoveClicked(index: Int)
        fun onVariableClicked(variable: Pair<String, String>, index: Int)
        fun onAddVariableClicked()
    }

    private val list = LinearLayout(context)
    private val addView = TextView(context)
    private var callback: EnvironmentVariablesEditorCallback? = null

    init {
        titleView.text = "Environment variables"
        list.orientation = VERTICAL
        addView(list)
        addView.text = "+"
        addView.setOnClickListener {
            // isLocked is read at tap time, so a lock set after init still applies to the add
            // line.
            if (isLocked) callback?.onLockedClicked() else callback?.onAddVariableClicked()
        }
        addView(addView)
    }

    fun setEnvironmentVariablesEditorCallback(callback: EnvironmentVariablesEditorCallback) {
        this.callback = callback
    }

    /**
     * Drops all old lines first, so calling it twice with the same list shows each variable once.
     * Each listener keeps the index from this pass: after the presenter removes index 1 of three,
     * the old third line still reports 2 until this is called again.
     */
    fun updateProperties(properties: EnvironmentVariablesProperties) {
        list.removeAllViews()
        properties.variables.forEachIndexed { index, variable ->
            val line = TextView(context)
            line.text = "${variable.first}=${variable.second}"
            line.setOnClickListener { callback?.onVariableClicked(variable, index) }
            // Returning true consumes the long press, so no click follows it.
            line.setOnLongClickListener {
                callback?.onVariableRemoveClicked(index)
                true
            }
            list.addView(line)
        }
    }
}
