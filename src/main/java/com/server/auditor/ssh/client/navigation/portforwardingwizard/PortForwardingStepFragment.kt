package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import databinding.PortForwardingStepBinding
import moxy.MvpAppCompatFragment
import navargs.PortForwardingHostSelectorArgs

/** One step of the rule wizard: the shared step layout and the wizard data handed from step to step. */
abstract class PortForwardingStepFragment : MvpAppCompatFragment() {

    protected val navArgs by navArgs<PortForwardingHostSelectorArgs>()
    private var binding: PortForwardingStepBinding? = null

    // Throws when the view is not created or already destroyed
    protected val requireBinding: PortForwardingStepBinding
        get() = binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = PortForwardingStepBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
