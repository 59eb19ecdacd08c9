package com.server.auditor.ssh.client.navigation.account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.server.auditor.ssh.client.R

/**
 * The account screen's menu, a pop-up under the toolbar's right button: the last sync, and the
 * email and two-factor items the screen shows or hides together with its own rows.
 */
class AccountView(private val anchor: View, private val listener: Listener) {

    /** What the pop-up's items open; the account screen handles them as its own rows do. */
    interface Listener {
        fun showEmailVerification()
        fun openChangeEmail()
        fun openPremiumUpgrade()
    }

    private val content: View =
        LayoutInflater.from(anchor.context).inflate(R.layout.account_popup, null, false)
    private val popup = PopupWindow(
        content,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    )
    private val lastSync: TextView = content.findViewById<TextView>(R.id.popup_last_sync)!!
    private val verifyEmail: View = content.findViewById<View>(R.id.popup_verify_email)!!
    private val changeEmail: View = content.findViewById<View>(R.id.popup_change_email)!!
    private val twoFactor: View = content.findViewById<View>(R.id.popup_two_factor)!!

    init {
        verifyEmail.setOnClickListener { popup.dismiss(); listener.showEmailVerification() }
        changeEmail.setOnClickListener { popup.dismiss(); listener.openChangeEmail() }
        twoFactor.setOnClickListener { popup.dismiss(); listener.openPremiumUpgrade() }
    }

    fun show() {
        popup.showAsDropDown(anchor)
    }

    fun dismiss() {
        popup.dismiss()
    }

    val isShowing: Boolean
        get() = popup.isShowing

    fun setLastSync(text: String) {
        lastSync.text = text
        lastSync.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    fun showEmailItems() {
        verifyEmail.visibility = View.VISIBLE
        changeEmail.visibility = View.VISIBLE
    }

    fun hideEmailItems() {
        verifyEmail.visibility = View.GONE
        changeEmail.visibility = View.GONE
    }

    fun showTwoFactorItem() {
        twoFactor.visibility = View.VISIBLE
    }

    fun hideTwoFactorItem() {
        twoFactor.visibility = View.GONE
    }
}
