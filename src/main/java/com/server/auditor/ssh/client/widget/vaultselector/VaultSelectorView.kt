package com.server.auditor.ssh.client.widget.vaultselector

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.db.lastconnection.VaultEntity
import app.selection.HostGroupSelection
import com.server.auditor.ssh.client.R

/**
 * Editor row that shows the vault an entity goes to (null is the personal vault). A tap hands
 * the current vault to the callback, which opens the vault sheet; a locked selector only shows.
 */
class VaultSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    /**
     * Tap on the selector. The screens name it differently, so each name hands on to the next one
     * and a screen overrides the one it uses.
     */
    interface SelectionCallback {
        fun onVaultSelected(vaultId: Long?, allowCreate: Boolean) = showMoveVaultSheet(vaultId)

        fun showMoveVaultSheet(vaultId: Long?) = onVaultSelectorClick()

        fun onVaultSelectorClick() = onVaultSelectorClicked()

        fun onVaultSelectorClicked() {}
    }

    interface Listener : SelectionCallback

    interface Callbacks : SelectionCallback

    interface VaultSelectorActionListener : SelectionCallback

    /** A vault as the selector shows it: the id its entities carry and its name. */
    private data class Choice(val vaultId: Long?, val name: String)

    private val vaults = mutableListOf<Choice>()
    private var callback: SelectionCallback? = null
    private var selectedVaultId: Long? = null
    private var isLocked = false

    init {
        setOnClickListener {
            if (!isLocked) {
                callback?.onVaultSelected(selectedVaultId, true)
            }
        }
        showSelected()
    }

    /** Takes the vaults as VaultEntity (VaultSelectionData) or HostGroupSelection items. */
    fun setup(vaults: List<*>, callback: SelectionCallback?) {
        this.vaults.clear()
        vaults.forEach {
            when (it) {
                is HostGroupSelection -> this.vaults.add(Choice(it.vaultId, it.vaultName.orEmpty()))
                is VaultEntity -> this.vaults.add(Choice(it.folderId, it.name))
            }
        }
        this.callback = callback
        showSelected()
    }

    fun setVaults(vaults: List<*>, callback: SelectionCallback?) = setup(vaults, callback)

    fun selectVault(vaultId: Long?) {
        selectedVaultId = vaultId
        showSelected()
    }

    fun setSelectedVault(vaultId: Long?) = selectVault(vaultId)

    fun setSelectedVaultId(vaultId: Long?) = selectVault(vaultId)

    fun setInitialVault(vaultId: Long?) = selectVault(vaultId)

    fun setVaultSelection(vaultId: Long?) = selectVault(vaultId)

    /** Shows the given vault and stops taps: the entity can't leave it. */
    fun lock(encryptedWith: Long?) {
        isLocked = true
        selectVault(encryptedWith)
    }

    fun getCurrentEncryptedWith(): Long? = selectedVaultId

    private fun showSelected() {
        val vault = vaults.firstOrNull { it.vaultId == selectedVaultId }
        text = when {
            vault != null -> vault.name
            selectedVaultId == null -> context.getString(R.string.vault_selector_personal)
            else -> ""
        }
    }
}
