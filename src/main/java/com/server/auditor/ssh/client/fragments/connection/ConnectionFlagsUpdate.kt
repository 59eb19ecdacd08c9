/*
 * Passes visibility and editability flags to the dialog's flow model once the step view is ready,
 * but only when enabled is false.
 */
package com.server.auditor.ssh.client.fragments.connection

internal fun ConnectionFlagsUpdate(
    enabled: Boolean,
    dialog: NewConnectionFlowDialog,
    visible: Boolean,
    editable: Boolean
) {
    // Because only a disabled state gets past here, the enabled value handed on below is always
    // false.
    if (enabled) return
    bindingOf(dialog).stepView.postWhenReady {
        // The arguments are reordered: visible goes first, enabled second and editable third.
        updateFlags(dialog, visible, enabled, editable)
    }
}

private fun updateFlags(
    dialog: NewConnectionFlowDialog,
    first: Boolean,
    second: Boolean,
    third: Boolean
) {
    flowModelOf(dialog).applyFlags(first, second, third)
}
