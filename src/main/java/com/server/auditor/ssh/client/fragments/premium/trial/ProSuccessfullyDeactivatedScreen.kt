/*
 * A fragment that inflates its layout, pads it clear of the status and navigation bars, and hands
 * button clicks and back presses to a Moxy-held presenter. Through its view contract the presenter
 * calls observeEvents to wire up the button and closeScreen to finish the host activity. The
 * binding lives from onCreateView to onDestroyView, and the back callback lives from onAttach to
 * onDetach.
 */
package com.server.auditor.ssh.client.fragments.premium.trial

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
import databinding.FragmentProSuccessfullyDeactivatedBinding
import com.server.auditor.ssh.client.contracts.ProSuccessfullyDeactivatedView
import com.server.auditor.ssh.client.presenters.premium.trial.ProSuccessfullyDeactivatedScreenPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import coroutines.FragmentCoroutineLauncher

class ProSuccessfullyDeactivatedScreen : MvpAppCompatFragment(), ProSuccessfullyDeactivatedView {

    /**
     * Non-null only between onCreateView and onDestroyView; observeEvents throws if its block runs
     * outside that window.
     */
    private var binding: FragmentProSuccessfullyDeactivatedBinding? = null
    private val presenter: ProSuccessfullyDeactivatedScreenPresenter by moxyPresenter { createPresenter() }
    /**
     * Assigned in onAttach and removed in onDetach, so onDetach relies on onAttach having run
     * first.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun observeEvents() {
        // The click listener is attached here, not in onCreateView, so the button does nothing
        // until observeEvents is called.
        FragmentCoroutineLauncher.launch(this) {
            (binding ?: throw IllegalStateException()).setupButtonClick()
        }
    }

    override fun closeScreen() {
        FragmentCoroutineLauncher.launch(this) {
            // Finishes the whole host activity, not just this fragment.
            requireActivity().finish()
        }
    }

    private fun createPresenter() = ProSuccessfullyDeactivatedScreenPresenter()

    private fun FragmentProSuccessfullyDeactivatedBinding.setupInsetsListeners() {
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, windowInsets ->
            val statusBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            // Only the top padding changes, to the status-bar height; the other sides keep their
            // current values.
            v.updatePadding(
                left = v.paddingLeft,
                top = statusBarsInsets.top,
                right = v.paddingRight,
                bottom = v.paddingBottom,
            )
            // Returning the insets unconsumed lets the bottomContainer listener receive them too.
            windowInsets
        }

        // A 48px navigation bar, for example, sets bottomContainer's bottom padding to 48 so its
        // content stays above the bar.
        ViewCompat.setOnApplyWindowInsetsListener(bottomContainer) { v, windowInsets ->
            val navigationInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.updatePadding(
                left = v.paddingLeft,
                top = v.paddingTop,
                right = v.paddingRight,
                bottom = navigationInsets.bottom,
            )
            windowInsets
        }
    }

    private fun FragmentProSuccessfullyDeactivatedBinding.setupButtonClick() {
        primaryButton.setOnClickListener { onButtonClick() }
    }

    private fun onButtonClick() {
        presenter.onDeactivationConfirmed()
    }

    private fun onBackPressed() {
        presenter.onClose()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // With this fragment as lifecycle owner, the callback acts only while the fragment is
        // started, and it replaces the default back handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) { onBackPressed() }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = FragmentProSuccessfullyDeactivatedBinding.inflate(layoutInflater, container, false).apply {
            setupInsetsListeners()
        }
        return binding?.root ?: throw IllegalStateException()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }
}
