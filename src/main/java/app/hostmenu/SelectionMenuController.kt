/*
 * Sets whether the add-to-host, delete and move-to-vault menu actions are visible for the current
 * selection of known-host items. setItems fills the list that selection indices point into.
 * updateMenu cancels pending updates and hides all three actions, then launches a main-dispatcher
 * coroutine that shows them again based on key prompt checks. A single selected index uses that
 * one item. Any other count is treated as a group, and add-to-host stays hidden for a group.
 */
package app.hostmenu

import android.view.Menu
import app.cache.BillingProvider
import app.vault.ui.KeyPromptChecker
import com.server.auditor.ssh.client.R
import knownhosts.KnownHostsAdapter.KnownHostItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class SelectionMenuController() {

    /**
     * This job is the parent of every launched update. updateMenu cancels its children so that a
     * slower check for an earlier selection cannot overwrite the menu for a newer one.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private val items = ArrayList<KnownHostItem>()

    // True only if every key id passes the prompt check; an empty list passes.
    private suspend fun checkAllHostIds(encryptedWithIds: List<Long>): Boolean {
        if (encryptedWithIds.isEmpty()) {
            return true
        }

        for (encryptedWith in encryptedWithIds) {
            val hasId = KeyPromptChecker(BillingProvider.instance.repository).shouldPromptForKey(encryptedWith)
            // A false result for any id ends the loop, which hides the actions for the whole
            // group.
            if (hasId == false) {
                return false
            }
        }

        return true
    }
    private fun extractEncryptedWith(hostItem: KnownHostItem): Long? = hostItem.host?.encryptedWith
    private fun collectEncryptedWith(hosts: List<KnownHostItem>): MutableList<Long> {
        return hosts.mapNotNullTo(mutableListOf()) { it.host.encryptedWith }
    }
    private fun setAddToHostVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.add_to_host)?.isVisible = visible
    }
    private fun setDeleteVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.delete)?.isVisible = visible
    }
    private fun setMoveToVaultVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.move_to_vault)?.isVisible = visible
    }
    private fun updateMenuForHosts(menu: Menu, hosts: List<KnownHostItem>) {
        scope.launch {
            setAddToHostVisible(menu, false)

            // If no host in the group has an encryptedWith id, delete and move-to-vault are shown
            // without any check.
            val encryptedWithIds = collectEncryptedWith(hosts).ifEmpty {
                setDeleteVisible(menu, true)
                setMoveToVaultVisible(menu, true)
                return@launch
            }

            setDeleteVisible(menu, checkAllHostIds(encryptedWithIds.toList()))
            setMoveToVaultVisible(menu, checkAllHostIds(encryptedWithIds.toList()))
        }
    }
    private fun updateMenuForHost(menu: Menu, hostItem: KnownHostItem) {
        scope.launch {
            val encryptedWith = extractEncryptedWith(hostItem)
            // Add-to-host is offered only for an item that is not already in hosts.
            setAddToHostVisible(menu, !hostItem.isInHosts)

            KeyPromptChecker(BillingProvider.instance.repository).shouldPromptForKey(encryptedWith).let {
                setDeleteVisible(menu, it)
                setMoveToVaultVisible(menu, it)
            }
        }
    }
    private fun updateMenuForIndex(menu: Menu, index: Int) {
        // An index outside the current items leaves all three actions hidden.
        if (index in items.indices) {
            val hostItem = items[index]
            updateMenuForHost(menu, hostItem)
        }
    }
    private fun updateMenuForHostIds(menu: Menu, ids: List<Number>) {
        val hosts = ArrayList<KnownHostItem>()
        // Each id must be a valid index into items. An empty selection produces an empty group,
        // which shows delete and move-to-vault.
        ids.forEach { id -> hosts.add(items[id.toInt()]) }
        updateMenuForHosts(menu, hosts)
    }

    private fun hideHostActions(menu: Menu) {
        menu.findItem(R.id.move_to_vault)?.isVisible = false
        menu.findItem(R.id.add_to_host)?.isVisible = false
        menu.findItem(R.id.delete)?.isVisible = false
    }

    fun updateMenu(menu: Menu, selectedItems: List<Number>) {
        job.cancelChildren()
        hideHostActions(menu)

        if (selectedItems.size == 1) {
            updateMenuForIndex(menu, selectedItems.first().toInt())
            return
        }

        updateMenuForHostIds(menu, selectedItems)
    }

    fun setItems(containers: List<KnownHostItem>) {
        items.clear()
        items.addAll(containers)
    }


}
