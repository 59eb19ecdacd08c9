/*
 * Lists vaults in a bottom sheet through a Moxy presenter and reports the chosen one to a
 * VaultSelectionListener. Once the view exists, onViewCreated asks the presenter to load. The
 * presenter then calls back showLoading, showVaults and the sync-button methods, which all reach
 * the views through the nullable binding. A tapped item goes to presenter.selectVault. A plain
 * vault, one with no promotion type, is also sent to the listener as a selection built from args.
 * A promotion hands control to the listener and closes the sheet, and every dismissal ends with
 * reloadVaultSelection.
 */
package com.server.auditor.ssh.client.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.VaultSelectorSheetBinding
import app.di.ServiceContainer
import app.vault.ui.ListItem
import app.vault.ui.UpgradeItem
import app.vault.ui.VaultItemsAdapter
import app.vault.ui.VaultSelectorItem
import app.vaultselector.VaultSelectorArgs
import callbacks.ResultCallback
import com.server.auditor.ssh.client.contracts.vaults.VaultsSelectorView
import com.server.auditor.ssh.client.presenters.vaults.VaultsSelectorPresenter
import moxy.MvpBottomSheetDialogFragment
import moxy.ktx.moxyPresenter

/**
 * Bottom sheet that lists the vaults to move or copy entities to (VaultsSelectorPresenter) and
 * hands the picked vault to the listener. With [allowCreate] off it offers no new team vault.
 */
class EditorVaultSelectorDialog(
    private val args: VaultSelectorArgs,
    private val allowCreate: Boolean = true,
    private val listener: VaultSelectionListener,
) : MvpBottomSheetDialogFragment(), VaultsSelectorView {

    /** The sheet of an editor form: the vault chosen so far. */
    constructor(listener: VaultSelectionListener, vaultId: Long?, allowCreate: Boolean) :
        this(VaultSelectorArgs.createVaultFlowData(vaultId, "Move"), allowCreate, listener)

    /**
     * Set only between onCreateView and onDestroyView. The view callbacks use safe calls, so
     * presenter updates that arrive while no view exists are dropped.
     */
    private var binding: VaultSelectorSheetBinding? = null

    /**
     * Built lazily by the moxyPresenter delegate from args converted to flow data, and first
     * touched by a tap or by onViewCreated.
     */
    private val presenter by moxyPresenter { VaultsSelectorPresenter(args.toVaultFlowData()) }

    /**
     * Created with the fragment rather than with its view, so the same adapter is attached to each
     * new view and refilled through showVaults.
     */
    private val adapter = VaultItemsAdapter(object : ResultCallback {
        override fun onResult(selectorItem: VaultSelectorItem) {
            presenter.selectVault(selectorItem)
            // Items with a promotion type go only to the presenter. A plain vault also reaches the
            // listener, with its folderId and displayName wrapped by args.toSelection. The sheet
            // is not dismissed here.
            if (selectorItem.promotionType == null) {
                listener.onTargetVaultSelected(args.toSelection(selectorItem.vault.folderId, selectorItem.displayName))
            }
        }

        // The adapter's done signal takes the same path as a promotion: the listener hears it,
        // then the sheet is dismissed.
        override fun notifyDone() = showTeamPromotion()
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = VaultSelectorSheetBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.vaultsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.vaultsRecyclerView.adapter = adapter
        // Starts a full sync through the service container. Whether the button shows is left to
        // the presenter via showSyncButton and hideSyncButton.
        binding.syncButton.setOnClickListener { ServiceContainer.getInstance().syncServiceHelper.startFullSync() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading is requested only here, after the binding exists, so showLoading and showVaults
        // find views to update.
        presenter.onVaultsChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold views past the view's lifetime.
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including after a pick, a promotion or onActionApplied, so the
        // screen always refreshes its vault choice.
        listener.reloadVaultSelection()
    }

    override fun showLoading() {
        binding?.progress?.visibility = View.VISIBLE
    }

    override fun showVaults(vaults: List<ListItem>) {
        binding?.progress?.visibility = View.GONE
        // With allowCreate off, UpgradeItem entries are removed. For example, [vault A, upgrade,
        // vault B] becomes [vault A, vault B]. With it on, the list passes unchanged.
        adapter.submitItems(vaults.filter { allowCreate || it !is UpgradeItem })
    }

    override fun showSyncButton() {
        binding?.syncButton?.visibility = View.VISIBLE
    }

    override fun hideSyncButton() {
        binding?.syncButton?.visibility = View.GONE
    }

    /** The team vault set-up takes over from the sheet. */
    override fun showTeamPromotion() {
        // The listener is told before dismiss, so its onPrimaryActionRequested precedes the
        // reloadVaultSelection that onDismiss triggers.
        listener.onPrimaryActionRequested()
        dismiss()
    }

    /** The move or copy went through. */
    fun onActionApplied() = dismiss()

    fun hideSheet() = dismiss()
}
