package com.server.auditor.ssh.client.help

import android.content.Context
import androidx.annotation.StringRes

/** Text for the user, given as a string resource or as plain text. */
sealed class UiText {

    abstract fun asString(context: Context): String

    data class StringResource(@StringRes val resId: Int) : UiText() {
        override fun asString(context: Context): String = context.getString(resId)
    }
}
