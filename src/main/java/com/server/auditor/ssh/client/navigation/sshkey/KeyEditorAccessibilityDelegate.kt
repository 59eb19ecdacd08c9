/*
 * Accessibility delegate with an empty event initializer, so the host view's default details are
 * never filled into its accessibility events.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import android.view.View
import android.view.accessibility.AccessibilityEvent

class KeyEditorAccessibilityDelegate : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        /** Do nothing on purpose */
    }
}
