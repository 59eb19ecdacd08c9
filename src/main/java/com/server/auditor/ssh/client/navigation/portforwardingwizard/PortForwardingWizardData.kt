package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the port-forwarding wizard collects step by step and hands from screen to screen: the rule
 * type (0 local, 1 remote, 2 dynamic), its addresses and ports, the intermediate host, and the
 * vault it starts in and goes to. An existing rule opened for editing carries its id.
 */
@Parcelize
class PortForwardingWizardData @JvmOverloads constructor(
    var portForwardingType: Int = 0,
    var ruleLabel: String? = null,
    var localPortNumber: Int = 0,
    var bindAddress: String? = null,
    var intermediateHostId: Long? = null,
    var destinationAddress: String? = null,
    var destinationPortNumber: Int = 0,
    var openToEditExistRule: Boolean = false,
    var idOfExistRule: Long = 0L,
    var initialEncryptedWith: Long? = null,
    var targetEncryptedWith: Long? = null,
    var ruleCreatedByWizard: Boolean = true,
) : Parcelable
