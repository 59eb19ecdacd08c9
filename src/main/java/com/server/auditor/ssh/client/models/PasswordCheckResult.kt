package com.server.auditor.ssh.client.models

import com.server.auditor.ssh.client.help.UiText

/** The result of checking an input field: valid, or the message that says what is wrong. */
data class PasswordCheckResult(
    val isValid: Boolean,
    val errorMessage: UiText? = null,
)
