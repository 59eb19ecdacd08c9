/*
 * Shows one screen with a title, a back button and a continue button, and passes every user
 * action, including the system back press, to a Moxy presenter built from the navigation argument
 * wizardData. The presenter decides where to go and calls back into the navigate methods. Each of
 * those, like the view setup, runs inside launchWhenResumed and then drives the NavController. The
 * view binding exists only between onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingRemoteHostView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingRemoteHostPresenter
import databinding.FragmentPortForwardingRemoteHostBinding
import extensions.launchWhenResumed
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.PortForwardingRemoteHostArgs

class PortForwardingRemoteHost : MvpAppCompatFragment(), PortForwardingRemoteHostView {

    private val args by navArgs<PortForwardingRemoteHostArgs>()

    private lateinit var onBackPressedCallback: OnBackPressedCallback
    private var binding: FragmentPortForwardingRemoteHostBinding? = null

    /**
     * The presenter is built lazily from args.wizardData, so the navigation argument must be
     * present when it is first accessed.
     */
    private val presenter by moxyPresenter {
        PortForwardingRemoteHostPresenter(args.wizardData)
    }

    /**
     * checkNotNull throws IllegalStateException if this is read before onCreateView or after
     * onDestroyView has cleared the binding.
     */
    private val requireBinding: FragmentPortForwardingRemoteHostBinding
        get() = checkNotNull(binding)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // System back is sent to the presenter rather than straight to navigateUp, so the
        // presenter can decide the route; the lifecycle-owner overload ties the callback to this
        // fragment.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.routeBack()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentPortForwardingRemoteHostBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun initView() {
        launchWhenResumed {
            requireBinding.lEnterTheHost.title.setText(getString(R.string.remote_forwarding_title))
            requireBinding.lEnterTheHost.backButton.setOnClickListener { presenter.routeBack() }
            requireBinding.buttonPortForwardingContinue.setOnClickListener { presenter.routeToRuleAddress() }
        }
    }

    override fun navigateBack() {
        launchWhenResumed {
            findNavController().navigateUp()
        }
    }

    override fun navigateToIntermediateHostSelector(wizardData: PortForwardingWizardData) {
        // The listener is registered before navigating, so the result the selector sets under this
        // key can reach the presenter; the bundle is passed on unread.
        launchWhenResumed {
            // The selector screen reports the chosen host back through this result key
            setFragmentResultListener("selectedHostRequestKey") { _, bundle: Bundle ->
                presenter.onHostSelected(bundle)
            }
            val directions = PortForwardingRemoteHostDirections.actionRemoteHostForRemoteIntermediateHostSelector(wizardData)
            findNavController().navigate(directions)
        }
    }

    override fun navigateToRuleAddress(wizardData: PortForwardingWizardData) {
        launchWhenResumed {
            val directions = PortForwardingRemoteHostDirections.actionRemoteHostForRemoteRuleAddressForRemoteRule(wizardData)
            findNavController().navigate(directions)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Each onAttach adds a new callback, so removing it here keeps callbacks from piling up if
        // the fragment is attached again.
        onBackPressedCallback.remove()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the destroyed view and makes later requireBinding reads
        // fail at once.
        binding = null
    }
}
