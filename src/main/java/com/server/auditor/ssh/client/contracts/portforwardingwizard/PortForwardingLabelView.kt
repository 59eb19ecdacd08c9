/*
 * Declares the calls for the label step. Titles arrive as resource ids, Save is switched on or
 * off, and a rejected label shows an error.
 */
package com.server.auditor.ssh.client.contracts.portforwardingwizard

import moxy.MvpView

/** Last wizard step: the rule's label. */
interface PortForwardingLabelView : MvpView {
    fun setForwardingTitles(titleRes: Int, defaultLabelRes: Int)
    fun finishLabelInput()
    fun showLabelValidationError()
    fun setSaveEnabled(isEnabled: Boolean)
}
