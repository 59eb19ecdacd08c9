/*
 * Shows the authenticator key registered on the provider step and leads on to the code entry step.
 * The presenter is built from the "secret", "issuer" and "email" arguments plus an otpauth link
 * assembled from them. The presenter then calls back to show the account, the key and the copy
 * state. copyToClipboard copies the text and reports back to the presenter, and showCompleted
 * forwards the security token to the enable step.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.TwoFactorCopyView
import com.server.auditor.ssh.client.presenters.totp.TwoFactorCopyCodePresenter
import databinding.TwoFactorCopyCodeBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The authenticator app's key: shown to be typed or copied (the otpauth link on request); going
 * on copies the key and opens the code step.
 */
class TwoFactorCopyCodeScreen : MvpAppCompatFragment(), TwoFactorCopyView {

    private var binding: TwoFactorCopyCodeBinding? = null

    private val presenter by moxyPresenter {
        val args = requireArguments()
        val secret = args.getString("secret").orEmpty()
        val issuer = args.getString("issuer").orEmpty()
        val email = args.getString("email").orEmpty()
        val link = "otpauth://totp/" + Uri.encode("$issuer:$email") + "?secret=" + secret + "&issuer=" + Uri.encode(issuer)
        TwoFactorCopyCodePresenter(link, secret, issuer, email)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TwoFactorCopyCodeBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun showAccount(issuer: String, email: String, providerCode: String) {
        // The format string receives the email first, then the issuer.
        binding?.accountText?.text = getString(R.string.two_factor_account_format, email, issuer)
    }

    override fun showSecret() {
        // The buttons work only after the presenter calls showSecret, since their click listeners
        // are set here.
        binding?.showCodeButton?.setOnClickListener { presenter.onShowCode() }
        binding?.completeButton?.setOnClickListener { presenter.onCompleteSetup() }
    }

    override fun showProviderCode(providerCode: String) {
        binding?.providerCodeText?.text = providerCode
    }

    override fun showCode(token: String) {
        binding?.codeText?.text = token
    }

    override fun showCopied() {
        binding?.errorText?.setText(R.string.two_factor_code_copied)
    }

    override fun copyToClipboard(text: String) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "key" is only the clip's label; the copied content is the text argument, and the
        // presenter is told after the copy is made.
        clipboard.setPrimaryClip(ClipData.newPlainText("key", text))
        presenter.onCopyClicked()
    }

    override fun showCompleted() {
        // The token is read from the arguments again; if it is missing, bundleOf stores a null
        // string under "token".
        findNavController().navigate(
            R.id.action_copy_code_to_enable,
            bundleOf("token" to requireArguments().getString("token"))
        )
    }

    override fun showError() {
        binding?.errorText?.setText(R.string.two_factor_error)
    }
}
