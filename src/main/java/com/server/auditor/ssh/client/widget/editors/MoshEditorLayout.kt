/*
 * Lays out a use-mosh check box, a server command field and a learn-more link, and converts
 * between them and MoshEditorProperties. updateProperties writes the presenter's values into the
 * views; moshProperties builds new properties from what the user left there.
 */
package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R

/** The mosh row: use mosh and its server command; "learn more" opens the mosh site. */
class MoshEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    class InheritedMoshProperties(val useMosh: Boolean, val serverCommand: String?, val groupTitle: String?)

    class MoshEditorProperties(val useMosh: Boolean, val serverCommand: String?, val inherited: InheritedMoshProperties?)

    interface OnMoshEditorCallback {
        fun onLearnMoreClicked()
    }

    private val useMoshBox = CheckBox(context)
    private val serverCommandEdit = EditText(context)
    private val learnMore = TextView(context)
    private var callback: OnMoshEditorCallback? = null

    init {
        orientation = VERTICAL
        useMoshBox.setText(R.string.ssh_mosh)
        learnMore.setText(R.string.host_editor_learn_more)
        learnMore.setOnClickListener { callback?.onLearnMoreClicked() }
        addView(useMoshBox)
        addView(serverCommandEdit)
        addView(learnMore)
    }

    /**
     * An empty field reads as a null command, so a null written by updateProperties comes back as
     * null; the inherited part is always null here.
     */
    val moshProperties: MoshEditorProperties
        get() = MoshEditorProperties(
            useMoshBox.isChecked,
            serverCommandEdit.text.toString().takeIf { it.isNotEmpty() },
            null,
        )

    fun setOnMoshEditorCallback(callback: OnMoshEditorCallback) {
        this.callback = callback
    }

    fun updateProperties(properties: MoshEditorProperties) {
        useMoshBox.isChecked = properties.useMosh
        serverCommandEdit.setText(properties.serverCommand ?: "")
        // The inherited command shows only as the field's hint; with none, the hint is empty.
        serverCommandEdit.hint = properties.inherited?.serverCommand ?: ""
    }

    /**
     * Enabling the layout does not reach its children, so the check box and field are set here;
     * the learn-more link stays enabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        useMoshBox.isEnabled = enabled
        serverCommandEdit.isEnabled = enabled
    }
}
