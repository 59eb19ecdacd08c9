/*
 * Fragment for the local port forwarding wizard step that picks an intermediate host, driven by a
 * Moxy presenter through the PortForwardingContract callbacks. Toolbar back, system back and the
 * Next button are passed to the presenter, which answers through these callbacks:
 * subscribeToResults listens for the host selector's result and opens the selector,
 * onIntermediateHostSelected moves on to the destination host step, and onCancel navigates up. The
 * view binding only exists between onCreateView and onDestroyView, and the back-press callback
 * lives from onAttach to onDetach.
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
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingContract
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingIntermediateHostLocalRulePresenter
import databinding.PortForwardingIntermediateHostBinding
import extensions.launchWhenStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.PortForwardingLocalIntermediateHostArgs

class PortForwardingLocalIntermediateHost :
    MvpAppCompatFragment(),
    PortForwardingContract {

    companion object

    /**
     * Nulled in onDestroyView so the fragment does not keep the destroyed view hierarchy alive.
     */
    private var binding: PortForwardingIntermediateHostBinding? = null

    // Throws when the view is not created or already destroyed
    private val requireBinding: PortForwardingIntermediateHostBinding
        get() = binding ?: throw IllegalStateException()

    private val navArgs by navArgs<PortForwardingLocalIntermediateHostArgs>()
    private val presenter by moxyPresenter {
        PortForwardingIntermediateHostLocalRulePresenter()
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun setupViews() = launchWhenStarted {
        requireBinding.apply {
            incToolbar.toolbarTitle.setText(getString(R.string.local_forwarding_title))
            incToolbar.toolbarBackBtn.setOnClickListener {
                // Toolbar back goes through the same presenter call as the system back press, so
                // both exits are handled in one place.
                presenter.requestHostSelectionError()
            }
            btnNext.setOnClickListener {
                presenter.requestHostSelection()
            }
        }
    }

    override fun subscribeToResults() = launchWhenStarted {
        // The key must match the one the selector fragment uses when it sets its result. The
        // listener is registered before navigating so the result is delivered when the user
        // returns.
        setFragmentResultListener("selectedHostRequestKey") { _, bundle ->
            presenter.restoreSelectedHost(bundle)
        }
        val navigationData =
            PortForwardingLocalIntermediateHostDirections
                .actionIntermediateHostForLocalRuleToIntermediateHostSelector(navArgs.wizardData)
        findNavController().navigate(navigationData)
    }

    override fun onIntermediateHostSelected(hostId: Long) = launchWhenStarted {
        // apply sets intermediateHostId on the wizardData object held in the args and passes that
        // same object to the next step.
        val navigationData = navArgs.wizardData.apply {
            intermediateHostId = hostId
        }
        findNavController().navigate(
            PortForwardingLocalIntermediateHostDirections
                .actionIntermediateHostForLocalRuleToDestinationHostForLocalRule(navigationData)
        )
    }

    override fun onCancel() = launchWhenStarted {
        findNavController().navigateUp()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        // Passing this as lifecycle owner makes the callback active only while the fragment is at
        // least started.
        onBackPressedCallback = activity.onBackPressedDispatcher.addCallback(this) {
            presenter.requestHostSelectionError()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = PortForwardingIntermediateHostBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the callback registered in onAttach, which must therefore have run first for
        // this lateinit field.
        onBackPressedCallback.remove()
    }

}
