/*
 * Records the connection type in the shared start-over queue, then closes the hosting activity
 * with a fade-out exit.
 */
package com.server.auditor.ssh.client.fragments.connection

import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue
import com.valmenex.termius.libtermius.wrappers.TypeOfCurrentConnection
import com.server.auditor.ssh.client.R

internal fun StartOverFinish(connection: TypeOfCurrentConnection, dialog: NewConnectionFlowDialog) {
    // The value goes into a shared singleton, so it outlives this dialog and its activity.
    NewConnectionFlowQueue.INSTANCE.setStartOverConnectionType(connection)
    dialog.activity?.finish()
    // An enter animation of 0 means none, so only the fade-out plays. If the dialog has no
    // activity, both calls are skipped.
    dialog.activity?.overridePendingTransition(0, R.anim.fadeout)
}
