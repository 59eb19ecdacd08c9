/*
 * Shows or hides the step view's progress indicator to match the visible flag.
 */
package com.server.auditor.ssh.client.fragments.connection

internal fun ProgressVisibilityUpdate(
    visible: Boolean,
    dialog: NewConnectionFlowDialog
) {
    if (visible) {
        bindingOf(dialog).stepView.showProgress()
    } else {
        bindingOf(dialog).stepView.hideProgress()
    }
}
