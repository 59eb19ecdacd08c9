/*
 * Passes the typed phone number to the presenter, which works with the security token from the
 * "token" argument. When the presenter calls showCodeSent, the same token goes on to the enable
 * step, where the texted code is checked. navigateBack pops this screen. There are two loading
 * pairs: showLoading and onHideLoading toggle only the spinner, while showProgress and
 * hideProgress also lock and unlock the continue button.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.EnterPhoneNumberTwoFactorAuthView
import com.server.auditor.ssh.client.presenters.EnterPhoneNumberTwoFactorAuthPresenter
import databinding.EnterPhoneNumberTwoFactorAuthBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** Text-message codes: the phone number is registered, then the code step follows. */
class EnterPhoneNumberTwoFactorAuthScreen : MvpAppCompatFragment(), EnterPhoneNumberTwoFactorAuthView {

    private var binding: EnterPhoneNumberTwoFactorAuthBinding? = null

    /**
     * Read lazily because arguments are attached after the fragment's properties are initialised;
     * the presenter factory reads it on first access.
     */
    private val token: String by lazy { requireArguments().getString("token").orEmpty() }

    private val presenter by moxyPresenter { EnterPhoneNumberTwoFactorAuthPresenter(token) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return EnterPhoneNumberTwoFactorAuthBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initView() {
        binding?.continueButton?.setOnClickListener {
            // The raw text is sent without trimming or checks; an empty field sends an empty
            // string.
            presenter.submitPhoneNumber(binding?.phoneInput?.text?.toString().orEmpty())
        }
    }

    override fun showLoading() {
        binding?.progress?.visibility = View.VISIBLE
    }

    override fun onHideLoading() {
        binding?.progress?.visibility = View.GONE
    }

    override fun showProgress() {
        binding?.progress?.visibility = View.VISIBLE
        binding?.continueButton?.isEnabled = false
    }

    override fun hideProgress() {
        binding?.progress?.visibility = View.GONE
        // The button is re-enabled whatever the field holds.
        binding?.continueButton?.isEnabled = true
    }

    override fun showCodeSent() {
        findNavController().navigate(R.id.action_enter_phone_to_enable, bundleOf("token" to token))
    }

    override fun showErrorMessage(message: String?) {
        binding?.errorText?.text = message
    }

    override fun navigateBack() {
        findNavController().popBackStack()
    }
}
