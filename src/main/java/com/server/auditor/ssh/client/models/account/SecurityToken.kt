package com.server.auditor.ssh.client.models.account

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The proof of a human or a genuine device that a sign-up sends with the email. */
sealed class SecurityToken : Parcelable {
    abstract val value: String

    @Parcelize
    data class ReCaptchaToken(override val value: String) : SecurityToken()

    @Parcelize
    data class PlayIntegrityToken(override val value: String) : SecurityToken()
}
