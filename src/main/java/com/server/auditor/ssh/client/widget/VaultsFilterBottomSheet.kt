/*
 * Shows the vault filter list in a Moxy bottom sheet dialog. The presenter owns the filter state,
 * gets row events through the adapter's callback, and drives the sheet back through the
 * VaultsFilterView methods, each of which does its work inside launch. View access goes through
 * requireBinding, which throws while the binding is null, before onCreateView or after
 * onDestroyView. When the dialog is shown, the sheet's peek height is set to half the display
 * height and it cannot be hidden by dragging. Applying the filter, opening the vaults link or
 * opening settings closes the sheet afterwards.
 */
package com.server.auditor.ssh.client.widget

import app.vault.ui.ListItem
import app.vault.ui.VaultFilterContainer
import app.vault.ui.VaultFilterViewHolder
import app.vault.ui.VaultListAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.vaults.VaultsFilterView
import com.server.auditor.ssh.client.presenters.vaults.VaultsFilterPresenter
import app.databinding.FragmentVaultsFilterBinding
import moxy.MvpBottomSheetDialogFragment
import moxy.ktx.moxyPresenter
import callbacks.EventCallback
import app.hostmenu.LinkNavigation
import app.hostmenu.PromoNavigation
import app.hostmenu.runWhenLaidOut
import app.lifecycle.launch

/**
 * callback gets the apply and reload requests; isSelectable is only passed on to the presenter.
 */
class VaultsFilterBottomSheet(
    private val callback: SelectionListener, private val isSelectable: Boolean
) :
    MvpBottomSheetDialogFragment(),
    VaultsFilterView {
    companion object

    private var binding: FragmentVaultsFilterBinding? = null
    /**
     * peekHeight and currentHeight are pixel values set once the dialog is shown; sheetState holds
     * the latest BottomSheetBehavior state.
     */
    private var peekHeight = 0
    private var currentHeight = 0
    private var sheetState: Int = 0

    private val presenter by moxyPresenter {
        VaultsFilterPresenter(isSelectable)
    }

    /**
     * notifyDone asks the presenter for the filter screen, and deliver toggles the given vault
     * filter.
     */
    private val vaultFilterListener: EventCallback = object : EventCallback {

        override fun notifyDone() {
            presenter.showFilterScreen()
        }

        override fun deliver(vaultFilterContainer: VaultFilterContainer) {
            presenter.toggleFilter(vaultFilterContainer)
        }
    }

    /**
     * Lazy, so it is built on first use and kept by the fragment across view recreation.
     */
    private val adapter by lazy { VaultListAdapter(vaultFilterListener) }

    private fun initRecyclerView() {
        requireBinding().vaultsRecyclerView.adapter = adapter
        requireBinding().vaultsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun setupBottomSheet(bottomSheet: View) {
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                sheetState = newState
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset is 0 at peek and 1 when expanded, so a 1000 px peek gives 1000 up to
                // 2000; below peek the offset is negative.
                currentHeight = (peekHeight + slideOffset * (peekHeight)).toInt()
            }
        })
    }

    private fun handleBottomSheetOnShow(dialog: DialogInterface) {
        val dialog = dialog as BottomSheetDialog
        // If the sheet container is not found, the behavior keeps its defaults and no callback is
        // attached.
        val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            // A 2400 px tall display gives a 1200 px peek height.
            peekHeight = (requireActivity().resources.displayMetrics.heightPixels * .50).toInt()
            currentHeight = peekHeight
            BottomSheetBehavior.from(bottomSheet).peekHeight = peekHeight
            BottomSheetBehavior.from(bottomSheet).isHideable = false
            setupBottomSheet(bottomSheet)
        }
    }

    private fun setupDialog(dialog: Dialog) {
        // Setup waits until show, when the sheet container can be found by id.
        dialog.setOnShowListener { dialog -> handleBottomSheetOnShow(dialog) }
    }

    private fun requireBinding(): FragmentVaultsFilterBinding {
        return binding ?: throw IllegalStateException()
    }

    override fun bindActions() {
        launch {
            initRecyclerView()
            requireBinding().header.closeButton.setOnClickListener { presenter.hideFilterPanel() }
        }
    }

    override fun showVaults(vaults: List<ListItem>) {
        launch {
            adapter.submitItems(vaults)
        }
    }

    override fun updateRowsCollapsed() {
        launch {
            val recyclerView = requireBinding().vaultsRecyclerView
            // Waits for layout so children holds the bound rows; holders of other types are
            // skipped.
            recyclerView.runWhenLaidOut {
                recyclerView.children.forEach { view ->
                    val holder = recyclerView.getChildViewHolder(view) as? VaultFilterViewHolder
                    holder?.enableSwitch()
                }
            }
        }
    }

    override fun updateRowsExpanded() {
        launch {
            val recyclerView = requireBinding().vaultsRecyclerView
            recyclerView.runWhenLaidOut {
                recyclerView.children.forEach { view ->
                    val holder = recyclerView.getChildViewHolder(view) as? VaultFilterViewHolder
                    // Non-filter rows are skipped, and only checked rows have their switch
                    // disabled; unchecked rows keep their state.
                    val isChecked = holder?.isSwitchChecked() ?: return@forEach
                    if (isChecked) holder.disableSwitch()
                }
            }
        }
    }

    override fun dismissView() {
        launch { dismiss() }
    }

    override fun applyFilter() {
        launch {
            // The listener is told before the sheet closes.
            callback.onFilterApplied()
            dismiss()
        }
    }

    override fun reloadPresenter() {
        launch { callback.onReloadRequested() }
    }

    override fun openVaultsLink() {
        launch {
            val url = requireContext().getString(R.string.business_vaults_new_vault_link)
            // The string resource supplies the path appended to the fixed account host.
            val link = "https://account.app.example/$url"
            LinkNavigation.openUrl(requireContext(), link)
            dismiss()
        }
    }

    override fun openSettings() {
        launch {
            PromoNavigation.Companion(null).openBusinessVaultsPromo(requireContext())
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            setupDialog(this)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base result is dropped; the view comes from the binding, inflated without attaching
        // to container.
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentVaultsFilterBinding.inflate(layoutInflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so later requireBinding calls throw instead of reaching a destroyed view.
        binding = null
    }
}
