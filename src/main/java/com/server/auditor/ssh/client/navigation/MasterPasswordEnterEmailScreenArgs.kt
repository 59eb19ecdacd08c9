package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.navigation.NavArgs

/** The master password flow's email step: the signed-in account's email (MasterPasswordArgs writes it). */
data class MasterPasswordEnterEmailScreenArgs(val email: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MasterPasswordEnterEmailScreenArgs =
            MasterPasswordEnterEmailScreenArgs(bundle.getString("email").orEmpty())
    }
}
