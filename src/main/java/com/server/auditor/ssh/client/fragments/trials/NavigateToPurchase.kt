/*
 * Sends the end-of-trial screen to the purchase destination, passing the
 * AcknowledgeSubscriptionInfo as the single navigation argument.
 */
package com.server.auditor.ssh.client.fragments.trials

import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo

internal fun NavigateToPurchase(info: AcknowledgeSubscriptionInfo, screen: EndOfTrialScreen) {
    screen.findNavController()
        .navigate(
            EndOfTrialScreenDirections.toPurchase(info)
        )
}
