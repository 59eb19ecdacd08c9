/*
 * The view binding exists between onCreateView and onDestroyView. Click listeners are attached
 * only when initView is called, so until then the buttons do nothing. A tap on request info goes
 * to the presenter, and showRequestInfo swaps the button for the info text.
 */
package com.server.auditor.ssh.client.fragments.vaults

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.server.auditor.ssh.client.contracts.ActivityHelper
import com.server.auditor.ssh.client.presenters.vaults.BusinessVaultsRequestInfoPresenter
import databinding.FragmentBusinessVaultsRequestInfoBinding
import extensions.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The business vaults promotion: what business vaults are, and a request for more information,
 * which the presenter sends to the sync server when the screen opens.
 */
class BusinessVaultsRequestInfoScreen : MvpAppCompatFragment(), ActivityHelper {

    private var viewBinding: FragmentBusinessVaultsRequestInfoBinding? = null
    /**
     * Throws IllegalStateException when no view exists.
     */
    private val binding: FragmentBusinessVaultsRequestInfoBinding
        get() = viewBinding ?: throw IllegalStateException()

    /**
     * Created through Moxy's delegate, which also routes the initView and showRequestInfo calls to
     * this screen.
     */
    private val presenter by moxyPresenter { BusinessVaultsRequestInfoPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentBusinessVaultsRequestInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        viewBinding = null
        super.onDestroyView()
    }

    override fun initView() = launch {
        // activity?.finish does nothing when the fragment is no longer attached.
        binding.closeButton.setOnClickListener { activity?.finish() }
        binding.requestInfoButton.setOnClickListener { presenter.onShowRequestInfo() }
    }

    override fun showRequestInfo() = launch {
        binding.requestInfoButton.isVisible = false
        // Nothing here shows the button again once it is hidden.
        binding.requestInfoText.isVisible = true
    }
}
