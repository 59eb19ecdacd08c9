/*
 * Shows a proxy as host or host:port in an EditorRowLayout row, choosing between the host's own
 * value and the inherited one, and forwards taps and updates to one callback.
 */
package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.util.AttributeSet

/** The proxy row: shows the host's proxy, or the inherited one with its group; a tap edits it. */
class ProxyEditorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : EditorRowLayout(context, attrs) {

    class InheritedProxyProperties(val host: String?, val port: Int?, val groupTitle: String?)

    class ProxyEditorProperties(val host: String?, val port: Int?, val inherited: InheritedProxyProperties?)

    interface OnProxyEditorCallback {
        fun onLockedClicked()
        fun onPropertiesChanged(proxyEditorProperties: ProxyEditorProperties)
        fun onEditorClicked()
    }

    private var callback: OnProxyEditorCallback? = null

    init {
        titleView.text = "Proxy"
    }

    fun setOnProxyEditorCallback(callback: OnProxyEditorCallback) {
        this.callback = callback
    }

    fun updateProperties(properties: ProxyEditorProperties) {
        // The own host decides: when it is set, its own port goes with it even if null; otherwise
        // both come from the inherited part. Own null with inherited gw and 22 gives gw:22 and the
        // group hint; own a with no port gives a and no hint.
        val host = properties.host ?: properties.inherited?.host
        val port = if (properties.host != null) properties.port else properties.inherited?.port
        valueView.text = host?.let { if (port != null) "$it:$port" else it } ?: ""
        showInheritedHint(if (properties.host == null) properties.inherited?.groupTitle else null)
        // Each update is reported to the callback with the properties as given, inherited part
        // included.
        callback?.onPropertiesChanged(properties)
    }

    override fun onRowClicked() {
        if (isLocked) callback?.onLockedClicked() else callback?.onEditorClicked()
    }
}
