/*
 * Picks the step view's icon for a connection-flow step and passes it to setConnectionIcon. Steps
 * with no icon of their own make no call and leave the current icon unchanged.
 */
package com.server.auditor.ssh.client.fragments.connection

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog.ConnectionFlowStep
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog.ConnectionFlowStep.*

internal fun ConnectionIconUpdate(
    step: ConnectionFlowStep,
    dialog: NewConnectionFlowDialog
) {
    // Branches that map to Unit make no call, so the icon set earlier stays shown. HostStep takes
    // its icon from hostIcon() instead of a drawable resource. HostSelectStep and KeyPromptStep
    // share the key icon.
    when (step) {
        is IdleStep,
        is ConnectingStep,
        is ConnectedStep,
        is ClosedStep -> Unit

        is HostStep ->
            setConnectionIcon(dialog, bindingOf(dialog).stepView.hostIcon())

        is PausedStep,
        RestartStep ->
            Unit

        is FingerprintStep ->
            setConnectionIcon(dialog, bindingOf(dialog).stepView.iconFor(R.drawable.ic_connection_fingerprint))

        is PasswordStep ->
            setConnectionIcon(dialog, bindingOf(dialog).stepView.iconFor(R.drawable.ic_connection_interactive))

        is PasswordPromptStep ->
            setConnectionIcon(dialog, bindingOf(dialog).stepView.iconFor(R.drawable.ic_connection_password))

        is HostSelectStep,
        is KeyPromptStep ->
            setConnectionIcon(dialog, bindingOf(dialog).stepView.iconFor(R.drawable.ic_connection_key))

        is IdentityStep ->
            setConnectionIcon(dialog, bindingOf(dialog).stepView.iconFor(R.drawable.ic_connection_identity))

        is SnippetErrorStep ->
            setConnectionIcon(dialog, bindingOf(dialog).stepView.iconFor(R.drawable.ic_connection_snippet_icon))

        is EmptyStep,
        is ConnectionTypeStep ->
            Unit

        // BiometricStep and RestartStep are matched without is, so they are checked by equality
        // against that value; the other branches are type checks.
        BiometricStep,
        is BiometricApproveStep ->
            setConnectionIcon(dialog, bindingOf(dialog).stepView.iconFor(R.drawable.ic_approve_biometric))
    }
}
