package com.server.auditor.ssh.client.models

import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.help.UiText

/** The result of checking an input field: valid, or the message that says what is wrong. */
data class PasswordCheckResult(
    val isValid: Boolean,
    val errorMessage: UiText? = null,
) {
    /** The message as the screens' help line shows it; null when there is nothing wrong. */
    val helpItem: HelpItem?
        get() = (errorMessage as? UiText.StringResource)?.let { HelpItem.StringRes(it.resId) }
}
