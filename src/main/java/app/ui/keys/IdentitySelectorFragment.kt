/*
 * Shows a picker that lists identities on top of KeychainFragment's list machinery, with SSH key
 * loading, section headers, long-press selection and contextual action mode all turned off. The
 * toolbar's add button opens the add-identity screen. The only action items handled are the two
 * sort options. The vault version comes from the "current_encrypted_with" argument. It drives both
 * the vault selector binding and the identity filter, so an identity appears only when its version
 * matches that argument or VaultItemFilter allows it.
 */
package app.ui.keys

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import app.cache.BillingProvider
import app.quaviria.CheckedChangeListener
import app.vault.ui.VaultMenuHelper
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import vault.VaultItemFilter

class IdentitySelectorFragment : KeychainFragment() {

    override fun isKeyPickerMode() = false

    override fun getTitleResId() = R.string.select_identity

    override fun getEmptyHintId() = R.string.empty_hint_ssh_identities

    private fun onAddClick(view: View) {
        showAddIdentityScreen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The dimensions are converted to whole pixels by toInt, which truncates any fraction.
        val padding = resources.getDimension(R.dimen.recycler_padding_right_left).toInt()
        val bottomPadding = resources.getDimension(R.dimen.recycler_padding_bottom).toInt()
        val topPadding = resources.getDimension(R.dimen.recycler_padding_top).toInt()
        recyclerView.setPadding(padding, topPadding, padding, bottomPadding)

        return view
    }

    /**
     * Left empty so the base class loads no SSH keys into this list.
     */
    override fun loadSshKeys() {}

    override fun loadSshMultiKeys() {}

    /**
     * Returning false keeps the contextual action mode from starting.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    /**
     * Only the name and date sort items are consumed, which marks them checked and applies the
     * sort; other items return false and are left unhandled.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
        var isSort = true
        when (item.itemId) {
            R.id.sort_type_by_name,
            R.id.sort_type_by_date -> {
                item.isChecked = true
                sortController.applySortType(item.itemId)
            }
            else -> isSort = false
        }

        return isSort
    }

    override fun isVaultLocked(): Boolean = true

    /**
     * Long presses are reported as not handled, so no item selection begins.
     */
    override fun onItemLongClick(
        position: Int,
        point: Point?,
        checkedChangeListener: CheckedChangeListener
    ): Boolean = false

    override fun setItemCheckedChangeListener(position: Int, checkedChangeListener: CheckedChangeListener) {
        super.setItemCheckedChangeListener(position, checkedChangeListener)
    }

    override fun setupToolbar() {
        super.setupToolbar()
        // Routes the base toolbar's add button to the identity creation screen.
        toolbarHelper.setOnAddClickListener(::onAddClick)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val emptyResultTitle = view.findViewById<TextView>(R.id.empty_title)
        emptyResultTitle?.setText(R.string.identity_select_empty_title)

        val vaultSelector = view.findViewById<VaultSelectorView>(R.id.vault_selector)
        VaultMenuHelper.Companion(null).bindVaultSelector(vaultSelector, getCurrentEncryptedWith())
    }

    /**
     * containsKey is checked because getLong returns 0 for a missing key; when the argument is
     * absent this returns null and leaves currentEncryptedWith unchanged.
     */
    override fun getCurrentEncryptedWith(): Long? {
        val args = arguments
        if (args != null && args.containsKey("current_encrypted_with")) {
            currentEncryptedWith = args.getLong("current_encrypted_with")
            return currentEncryptedWith
        }
        return null
    }

    override fun filterIdentities(search: String): List<Identity> {
        val identities = super.filterIdentities(search)

        // The same argument value is used for both the equality test and the availability lookup
        // below.
        val currentVaultVersion = getCurrentEncryptedWith()
        val maxServerVaultVersion = BillingProvider.isVaultAvailable(currentVaultVersion)

        // An identity is kept if its version equals the current one (two nulls match) or
        // VaultItemFilter reports it visible for maxServerVaultVersion.
        return identities.filter { identity ->
            (identity.encryptedWith == currentVaultVersion) || (VaultItemFilter.isVisible(identity.encryptedWith, maxServerVaultVersion))
        }
    }

    /**
     * A null header keeps the keys header out of this list.
     */
    override fun createKeysHeader() = null

    override fun createSectionHeader() = null

}
