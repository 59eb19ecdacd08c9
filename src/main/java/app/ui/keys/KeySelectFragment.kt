/*
 * Turns the keychain list into a key picker. The overrides report picker mode, return no section
 * headers, and refuse action mode and long-press selection. The identity and multi-key loaders are
 * left empty. A key created in another activity is looked up by its local id and handed to
 * selectionCallback. filterSshKeys narrows the base search result by vault, and onCreateView adds
 * padding around the list.
 */
package app.ui.keys

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.view.ActionMode
import app.cache.BillingProvider
import app.quaviria.CheckedChangeListener
import app.di.ServiceContainer
import app.ssh.keys.SshKeyItem
import app.vault.ui.VaultMenuHelper
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import vault.VaultItemFilter

class KeySelectFragment : KeychainFragment() {

    companion object {

    }

    override fun getTitleResId() = R.string.select_key

    override fun getEmptyHintId() = R.string.empty_hint_ssh_keys

    override fun isVaultLocked() = false

    override fun isKeyPickerMode() = true

    override fun createSectionHeader(): SortType? {
        return null
    }

    override fun createKeysHeader(): SortType? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<View>(R.id.empty_title) as TextView).setText(R.string.key_select_empty_title)
        val vaultSelector = view.findViewById<VaultSelectorView>(R.id.vault_selector)
        // Binds the vault selector to the vault returned by getCurrentEncryptedWith.
        VaultMenuHelper.Companion(null).bindVaultSelector(vaultSelector, getCurrentEncryptedWith())
    }

    /**
     * Empty override, so this picker loads no identities here.
     */
    override fun loadIdentities() {

    }

    /**
     * Empty override, so no multi-keys are loaded here.
     */
    override fun loadSshMultiKeys() {

    }

    /**
     * Returning false cancels the action mode before it starts.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu) = false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false

    /**
     * Only the two sort items are handled. Each marks itself checked, stores its id as the sort
     * type and returns true. Any other item returns false.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem) = when (item.itemId) {
        R.id.sort_type_by_name, R.id.sort_type_by_date -> {
            item.isChecked = true
            sortController.sortType = item.itemId
            true
        }
        else -> false

    }

    override fun onItemLongClick(
        position: Int,
        point: Point?,
        checkedChangeListener: CheckedChangeListener
    ): Boolean {
        // The long press is reported as not handled.
        return false
    }

    override fun onActivityResultReceived(result: ActivityResult) {
        // Nothing happens unless a selection callback is set and the activity returned RESULT_OK.
        if (selectionCallback != null && result.resultCode == Activity.RESULT_OK) {
            // The result is null when there is no data intent and 0 when the extra is missing.
            // Both cases skip the selection.
            val key = result.data?.getLongExtra("new_ssh_key_id", 0L)
            if (key != null && key != 0L) {
                // If no stored key has this local id, the result is null and nothing is reported.
                val item = ServiceContainer.getInstance().sshKeyDbAdapter.getItemByLocalId(key)
                if (item != null) {
                    selectionCallback?.onKeySelected(SshKeyItem(item))
                }
            }
        }
    }

    override fun filterSshKeys(search: String): List<*> {
        val superResult = super.filterSshKeys(search)
        val currentVaultId = getCurrentEncryptedWith()
        val showShared = BillingProvider.canShowShared(currentVaultId)

        // keep keys from the current vault and keys the vault filter lets through
        return superResult.filter { key ->
            key as SshKeyItem
            // A key whose encryptedWith equals the current vault id is kept whatever the filter
            // says. Any other key is kept only if VaultItemFilter.isVisible returns true for its
            // encryptedWith and the showShared flag for the current vault.
            key.encryptedWith == currentVaultId || VaultItemFilter.isVisible(key.encryptedWith, showShared)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val horizontalPadding = resources.getDimension(
            R.dimen.recycler_padding_right_left).toInt()
        val bottomPadding = resources.getDimension(
            R.dimen.recycler_padding_bottom).toInt()
        val topPadding = resources.getDimension(
            R.dimen.recycler_padding_top).toInt()

        // This runs after super.onCreateView, which must already have set mRecyclerView. toInt
        // truncates each dimension, so 16.5 becomes 16.
        mRecyclerView.setPadding(
            horizontalPadding, topPadding, horizontalPadding, bottomPadding)
        return view
    }
}
