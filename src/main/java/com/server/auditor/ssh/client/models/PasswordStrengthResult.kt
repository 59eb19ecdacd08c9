package com.server.auditor.ssh.client.models

/**
 * How strong a new password is: the score from 0 (weakest) to 4, with the meter's warnings and
 * suggestions. The default is the result for a password that was not measured.
 */
data class PasswordStrengthResult(
    val score: Int = 0,
    val warnings: List<String> = emptyList(),
    val suggestions: List<String> = emptyList(),
)
