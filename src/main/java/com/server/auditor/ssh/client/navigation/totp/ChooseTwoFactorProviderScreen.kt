/*
 * Lets the user pick how two-factor codes arrive, then moves on. With provider id 1 it opens the
 * phone number step. Any other id asks the server to register an authenticator secret and, on
 * success, opens the copy-code step with the returned secret, issuer and email. Clicks go to the
 * presenter, and selectProvider stores the chosen id here so redrawn radio buttons come back
 * checked and showNextScreen knows which path to take. The security token arrives as the "token"
 * argument and is passed unchanged to whichever screen comes next.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.di.ServiceLocator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ChooseTwoFactorProviderView
import com.server.auditor.ssh.client.models.TwoFactorProvider
import com.server.auditor.ssh.client.presenters.totp.ChooseTwoFactorProviderPresenter
import databinding.ChooseTwoFactorProviderBinding
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import sync.TwoFactorRegistrar

/**
 * Picks how the codes come: an authenticator app (the server registers a TOTP secret, shown on
 * the next step) or text messages (the phone number step).
 */
class ChooseTwoFactorProviderScreen : MvpAppCompatFragment(), ChooseTwoFactorProviderView {

    /**
     * Null outside the view's lifetime; every use goes through ?. so calls that arrive after
     * onDestroyView do nothing.
     */
    private var binding: ChooseTwoFactorProviderBinding? = null
    /**
     * Stays 0 until selectProvider runs; 0 is not 1, so pressing Next before a choice takes the
     * authenticator path.
     */
    private var selectedProvider = 0L

    /**
     * A missing key becomes an empty string, while requireArguments throws if the fragment has no
     * arguments at all.
     */
    private val action: String by lazy { requireArguments().getString("action").orEmpty() }
    private val token: String by lazy { requireArguments().getString("token").orEmpty() }

    /**
     * Created with the action on first access; moxyPresenter keeps the same presenter across
     * configuration changes.
     */
    private val presenter by moxyPresenter { ChooseTwoFactorProviderPresenter(action) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ChooseTwoFactorProviderBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun showInitialState() {
        binding?.nextButton?.setOnClickListener { presenter.onNextClicked() }
        presenter.showProviders()
    }

    override fun showProviders(providers: List<TwoFactorProvider>) {
        val group = binding?.providersGroup ?: return
        // Old buttons are removed first, so a repeated call redraws the list instead of appending
        // duplicates.
        group.removeAllViews()
        providers.forEach { provider ->
            group.addView(RadioButton(requireContext()).apply {
                // Each redraw creates new buttons, and each gets a freshly generated id so no two
                // share one.
                id = View.generateViewId()
                text = getString(provider.nameResource) + "\n" + getString(provider.descriptionResource)
                setCompoundDrawablesWithIntrinsicBounds(provider.iconResource, 0, 0, 0)
                // Restores the check mark from the stored id, e.g. after a redraw with id 1
                // stored, only the button whose provider id is 1 is checked.
                isChecked = provider.id == selectedProvider
                setOnClickListener { presenter.onProviderSelected(provider.id) }
            })
        }
    }

    override fun selectProvider(action: String, id: Long) {
        // The action argument is not kept; only the id matters to showNextScreen.
        selectedProvider = id
    }

    override fun showNextScreen() {
        // Id 1 needs no server call: only the token is passed to the phone number screen.
        if (selectedProvider == 1L) {
            findNavController().navigate(R.id.action_choose_provider_to_enter_phone, bundleOf("token" to token))
            return
        }
        // The spinner stays up until registerTotp returns. The coroutine is bound to the view's
        // lifecycle, so it is cancelled if the view is destroyed first.
        binding?.progress?.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            // A registrar is built per press from the shared API client factory and IO dispatcher,
            // and registerTotp suspends without blocking the main thread.
            val result = TwoFactorRegistrar(ServiceLocator.syncApiClientFactory, ServiceLocator.ioDispatcher).registerTotp()
            binding?.progress?.visibility = View.GONE
            // Success forwards the token plus the server's secret, issuer and email. Bad-request
            // and unauthenticated errors show the server's own text, while network and unexpected
            // failures show fixed strings.
            when (result) {
                is TwoFactorRegistrar.RegisterResult.Success -> findNavController().navigate(
                    R.id.action_choose_provider_to_copy_code,
                    bundleOf(
                        "token" to token,
                        "secret" to result.secureToken,
                        "issuer" to result.issuer,
                        "email" to result.email
                    )
                )
                is TwoFactorRegistrar.RegisterResult.BadRequestError -> binding?.errorText?.text = result.error
                is TwoFactorRegistrar.RegisterResult.UnauthenticatedError -> binding?.errorText?.text = result.error
                TwoFactorRegistrar.RegisterResult.NetworkError -> binding?.errorText?.setText(R.string.two_factor_network_error)
                TwoFactorRegistrar.RegisterResult.UnexpectedError -> binding?.errorText?.setText(R.string.two_factor_error)
            }
        }
    }
}
