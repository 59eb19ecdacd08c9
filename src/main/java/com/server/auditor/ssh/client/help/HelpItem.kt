package com.server.auditor.ssh.client.help

import android.content.Context

/**
 * A hint or error shown to the user: a string resource or a text from the server or the device.
 * Screens show it through toText (or getText), which gives null when there is nothing to show.
 */
sealed class HelpItem {

    abstract fun toText(context: Context): String?

    fun getText(context: Context): String? = toText(context)

    /** Text written by the app. */
    data class Text(val text: String?) : HelpItem() {
        override fun toText(context: Context): String? = text
    }

    /** A message from the server. */
    data class Message(val message: String?) : HelpItem() {
        override fun toText(context: Context): String? = message
    }

    /** An error from the server. */
    data class Error(val error: String?) : HelpItem() {
        override fun toText(context: Context): String? = error
    }

    /** A string resource. */
    data class StringRes(@androidx.annotation.StringRes val resId: Int) : HelpItem() {
        override fun toText(context: Context): String = context.getString(resId)
    }

    /** A string resource. */
    data class Resource(@androidx.annotation.StringRes val resId: Int) : HelpItem() {
        override fun toText(context: Context): String = context.getString(resId)
    }

    /** A string resource. */
    data class SortType(@androidx.annotation.StringRes val resId: Int) : HelpItem() {
        override fun toText(context: Context): String = context.getString(resId)
    }
}
