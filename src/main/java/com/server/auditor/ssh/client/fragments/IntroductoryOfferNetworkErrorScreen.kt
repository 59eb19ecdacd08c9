/*
 * Shows the introductory-offer network-error screen as a Moxy fragment. Its buttons and the back
 * press go to a presenter, which answers through the view callbacks. A retry writes the retry key
 * into the previous navigation entry's saved state and pops this screen. Closing sets result code
 * 103 on the host activity and finishes it. The binding exists only between onCreateView and
 * onDestroyView, and the back callback only between onAttach and onDetach.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.contracts.IntroductoryOfferNetworkErrorView
import com.server.auditor.ssh.client.presenters.IntroductoryOfferNetworkErrorPresenter
import coroutines.FragmentCoroutineLauncher
import databinding.IntroductoryOfferNetworkErrorBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class IntroductoryOfferNetworkErrorScreen : MvpAppCompatFragment(), IntroductoryOfferNetworkErrorView {
    private var _binding: IntroductoryOfferNetworkErrorBinding? = null
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Throws IllegalStateException if read before onCreateView or after onDestroyView, so any view
     * access must stay inside that window.
     */
    private val binding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Moxy creates the presenter lazily and ties it to this fragment's lifecycle.
     */
    private val presenter by moxyPresenter {
        IntroductoryOfferNetworkErrorPresenter()
    }

    override fun initView() {
        // The listeners read binding, so the view must already exist when this block runs.
        FragmentCoroutineLauncher.launch(this) {
            setUpClickListeners()
        }
    }

    private fun setUpClickListeners() {
        binding.retryButton.setOnClickListener { presenter.onRetryOffer() }
        binding.cancelButton.setOnClickListener { presenter.onDeclineOffer() }
    }

    override fun returnRetryResult() {
        FragmentCoroutineLauncher.launch(this) {
        with(findNavController()) {
            // Stores null under the retry key in the previous entry's saved state, then pops back
            // to it; if there is no previous entry, only the pop happens.
            previousBackStackEntry?.savedStateHandle
                ?.set("INTRODUCTORY_OFFER_NETWORK_ERROR_SCREEN_RETRY_RESULT_KEY", null)
            popBackStack()
        }
        }
    }

    override fun closeWithResult() {
        FragmentCoroutineLauncher.launch(this) {
        requireActivity().apply {
            // The result code is set before finish so that it is returned with the finished
            // activity.
            setResult(103)
            finish()
        }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with this fragment as lifecycle owner routes back presses to onDismiss only
        // while the fragment is started; the handle is kept for removal in onDetach.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onDismiss()
        }.apply {
            isEnabled = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = IntroductoryOfferNetworkErrorBinding.inflate(inflater, container, false)

        applyWindowInsets()

        return binding.root
    }

    private fun applyWindowInsets() {
        // A 63px status bar and a 126px navigation bar give top padding 63 and bottom 126. Side
        // padding is kept, and the insets are returned so that child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            view.updatePadding(top = top, bottom = bottom)
            insets
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the destroyed view hierarchy; binding reads after this point throw.
        _binding = null
    }

    override fun onDetach() {
        // Removing the callback before super stops back presses from reaching the presenter once
        // the fragment leaves its activity.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    companion object

}
