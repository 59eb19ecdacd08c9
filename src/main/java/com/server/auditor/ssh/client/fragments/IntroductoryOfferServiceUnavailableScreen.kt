/*
 * Shows the introductory-offer service-unavailable screen as a Moxy fragment built the same way as
 * its network-error counterpart. Retry, cancel and back presses are handed to the presenter. The
 * presenter replies through the view callbacks: returnRetryResult sets this screen's own retry key
 * on the previous back-stack entry and pops, and closeWithResult finishes the activity with result
 * code 103. The binding is nulled in onDestroyView, and the back callback is removed in onDetach.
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
import com.server.auditor.ssh.client.contracts.IntroductoryOfferServiceUnavailableView
import com.server.auditor.ssh.client.presenters.IntroductoryOfferServiceUnavailablePresenter
import coroutines.FragmentCoroutineLauncher
import databinding.IntroductoryOfferServiceUnavailableBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class IntroductoryOfferServiceUnavailableScreen : MvpAppCompatFragment(),
                                                  IntroductoryOfferServiceUnavailableView {
    private var _binding: IntroductoryOfferServiceUnavailableBinding? = null
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Non-null access to _binding that throws IllegalStateException outside the
     * onCreateView–onDestroyView span.
     */
    private val binding
        get() = _binding ?: throw IllegalStateException()

    /**
     * The presenter is built on first use and kept by Moxy across this fragment's lifecycle.
     */
    private val presenter by moxyPresenter {
        IntroductoryOfferServiceUnavailablePresenter()
    }

    override fun initView() {
        // Both listeners go through binding, so this must run only while the view is created.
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
            // The key differs from the network-error screen's key, so the previous destination can
            // tell which screen asked to retry; the value stored is null.
            previousBackStackEntry?.savedStateHandle
                ?.set("INTRODUCTORY_OFFER_SERVICE_UNAVAILABLE_SCREEN_RETRY_RESULT_KEY",
                      null)
            popBackStack()
        }
        }
    }

    override fun closeWithResult() {
        FragmentCoroutineLauncher.launch(this) {
        requireActivity().apply {
            // Code 103 is set on the activity just before finishing, so it is delivered along with
            // the finish.
            setResult(103)
            finish()
        }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Because the callback is tied to this fragment's lifecycle, it fires onDismiss only while
        // the fragment is started, and the reference is kept for removal on detach.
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

        _binding = IntroductoryOfferServiceUnavailableBinding.inflate(inflater, container, false)

        applyWindowInsets()

        return binding.root
    }

    private fun applyWindowInsets() {
        // Top padding takes the status bar height and bottom padding the navigation bar height,
        // for example 24 and 48. The insets are passed on unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            view.updatePadding(top = top, bottom = bottom)
            insets
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing the reference lets the view be released while the fragment instance lives on.
        _binding = null
    }

    override fun onDetach() {
        // Removed before super so that no back press reaches the presenter after detach.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    companion object

}
