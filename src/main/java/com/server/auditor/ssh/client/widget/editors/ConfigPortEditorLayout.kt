/*
 * A vertical label, a number field and an "inherited from" line for a config editor's port. The
 * port is read and written as the field's raw text, and the field's hint is set separately.
 */
package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R

/** The port field of a config editor; its hint shows the inherited (group) or default port. */
class ConfigPortEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val labelView = TextView(context)
    val editText = EditText(context)
    private val inheritView = TextView(context)

    init {
        orientation = VERTICAL
        // Number entry is the default, before setupEditText runs.
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        addView(labelView)
        addView(editText)
        addView(inheritView)
        inheritView.visibility = View.GONE
    }

    /**
     * No parsing takes place, so an empty field yields an empty string.
     */
    var port: String
        get() = editText.text.toString()
        set(value) = editText.setText(value)

    fun setPortLabel(labelResId: Int) {
        labelView.setText(labelResId)
    }

    fun setupEditText(numeric: Boolean, editTextId: Int) {
        editText.id = editTextId
        // Passing false leaves the input type as it already is, which is number from init.
        if (numeric) {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        }
    }

    fun setHint(hint: String) {
        editText.hint = hint
    }

    /** Shows "inherited from <group>" under the field; null hides it. */
    fun setInheritGroupTitle(groupTitle: String?) {
        // A null title gives empty text and hides the line. A title such as "Prod" is formatted
        // through host_editor_inherited_from.
        inheritView.text = groupTitle?.let { context.getString(R.string.host_editor_inherited_from, it) } ?: ""
        inheritView.visibility = if (groupTitle == null) View.GONE else View.VISIBLE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The enabled state is forwarded to the field because the layout's own flag does not
        // disable its children.
        editText.isEnabled = enabled
    }
}
