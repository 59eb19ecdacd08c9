package com.server.auditor.ssh.client.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One two-factor provider of the provider list: its id and the resources that show it. */
data class TwoFactorProvider(
    val id: Long,
    @DrawableRes val iconResource: Int,
    @StringRes val nameResource: Int,
    @StringRes val descriptionResource: Int
)
