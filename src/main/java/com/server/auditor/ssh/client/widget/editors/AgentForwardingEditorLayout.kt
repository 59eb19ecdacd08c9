/*
 * A config row with a checkbox that reflects either the entry's own agent-forwarding flag or the
 * one inherited from its group. updateProperties stores the inherited part, and each tap sends the
 * checkbox state together with it, unless the row is locked.
 */
package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

/** The agent forwarding switch; inherited when the group turns it on. */
class AgentForwardingEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : EditorRowLayout(context, attrs) {

    class InheritedAgentForwardingProperties(val useAgentForwarding: Boolean, val groupTitle: String?)

    class AgentForwardingProperties(
        val useAgentForwarding: Boolean,
        val inherited: InheritedAgentForwardingProperties?,
    )

    interface AgentForwardingEditorLayoutCallback {
        fun onLockedClicked()
        fun onPropertiesChanged(properties: AgentForwardingProperties)
    }

    private val checkBox = CheckBox(context)
    private var callback: AgentForwardingEditorLayoutCallback? = null
    /**
     * Kept from the last updateProperties call so each tap report carries the inherited settings
     * along.
     */
    private var inherited: InheritedAgentForwardingProperties? = null

    init {
        titleView.text = "Agent forwarding"
        addView(checkBox)
        // While the row is LOCKED, a tap sends only onLockedClicked and no properties.
        checkBox.setOnClickListener {
            if (isLocked) {
                callback?.onLockedClicked()
            } else {
                callback?.onPropertiesChanged(AgentForwardingProperties(checkBox.isChecked, inherited))
            }
        }
    }

    fun setAgentForwardingEditorLayoutCallback(callback: AgentForwardingEditorLayoutCallback) {
        this.callback = callback
    }

    fun updateProperties(properties: AgentForwardingProperties) {
        inherited = properties.inherited
        // Checked when either the own or the inherited flag is on. For example, own false and
        // inherited true shows checked.
        checkBox.isChecked = properties.useAgentForwarding || properties.inherited?.useAgentForwarding == true
        // The group hint appears only when the own flag is off and a group title is present. An
        // own true always hides it.
        showInheritedHint(if (properties.useAgentForwarding) null else properties.inherited?.groupTitle)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The enabled state is forwarded to the checkbox because the layout's own enabled flag
        // does not reach its child views.
        checkBox.isEnabled = enabled
    }
}
