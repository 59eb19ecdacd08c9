/*
 * Shows a promotion in a Moxy fragment backed by view binding. The presenter decides when the
 * title and the details appear, and this view only switches their visibility. The binding lives
 * from onCreateView to onDestroyView, and the callbacks tolerate its absence.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.server.auditor.ssh.client.contracts.MultikeyPromotionView
import com.server.auditor.ssh.client.presenters.MultikeyPromotionPresenter
import databinding.MultikeyPromotionBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The multikey promotion (MultikeyPromotionFlow): the offer, its details on request, close. */
class MultikeyPromotionScreen : MvpAppCompatFragment(), MultikeyPromotionView {
    private var binding: MultikeyPromotionBinding? = null

    private val presenter by moxyPresenter { MultikeyPromotionPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MultikeyPromotionBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun initView() {
        // Without a view, no listeners are set and the presenter is not asked to show the
        // promotion.
        val binding = binding ?: return
        binding.detailsButton.setOnClickListener { presenter.showPromotionDetails() }
        // Close ends the whole activity, not just this fragment.
        binding.closeButton.setOnClickListener { requireActivity().finish() }
        presenter.showPromotion()
    }

    override fun showPromotion() {
        binding?.promotionTitle?.visibility = View.VISIBLE
    }

    override fun showPromotionDetails() {
        binding?.promotionDetails?.visibility = View.VISIBLE
        // Once the details are shown, the button that asked for them is removed.
        binding?.detailsButton?.visibility = View.GONE
    }
}
