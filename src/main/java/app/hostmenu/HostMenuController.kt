/*
 * Decides which actions in a selection menu are visible, based on the selected hosts and groups,
 * their encryptedWith key ids, their local properties and the active terminal connections.
 * setContainers supplies the list that selection indexes point into, and updateSelectionMenu is
 * the single entry point. That method cancels pending menu work, hides every managed item, then
 * takes a single-item or a multi-item path. Each path re-shows items from a coroutine on the main
 * dispatcher, so the changes land after updateSelectionMenu has returned. Key checks go through
 * KeyPromptChecker.shouldPromptForKey, and VaultMenuHelper.updateMenu is called when the vault
 * conditions hold.
 */
package app.hostmenu

import android.view.Menu
import app.cache.BillingProvider
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.Host
import app.quaviria.ContainerItem
import app.quaviria.GroupItem
import app.quaviria.HostItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import app.vault.ui.KeyPromptChecker
import app.vault.ui.VaultMenuHelper

class HostMenuController {
    /**
     * Every coroutine launched here is a child of this job, so cancelChildren stops all pending
     * menu updates while the scope stays usable.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Selection indexes passed to updateSelectionMenu are positions in this list.
     */
    private val containers = arrayListOf<ContainerItem>()

    fun setContainers(containers: ArrayList<ContainerItem>) {
        // Clearing first replaces the whole set, and copying keeps later edits to the caller's
        // list from shifting the indexes.
        this.containers.clear()
        this.containers.addAll(containers)
    }

    fun updateSelectionMenu(menu: Menu, selectedItems: List<Int>) {
        // Cancelling before the reset stops a coroutine from an earlier selection from re-showing
        // items after they are hidden below.
        job.cancelChildren()
        resetMenuItems(menu)
        // Exactly one index takes the single-container path, while zero or several take the
        // multi-container path.
        if (selectedItems.size == 1) {
            applyContainerAt(menu, selectedItems.first())
        } else {
            applySelectedContainers(menu, selectedItems)
        }
    }

    private fun applyContainerAt(menu: Menu, index: Int) {
        // An out-of-range index leaves the menu in its fully hidden state.
        if (index !in containers.indices) return
        val container = containers[index]
        applyContainer(menu, container)
    }

    private fun applySelectedContainers(menu: Menu, selectedItems: List<Int>) {
        val selectedContainers = selectedItems.map { containers[it] }
        updateContainerActions(menu, selectedContainers)
    }

    private fun applyContainer(menu: Menu, container: ContainerItem) {
        when (container) {
            is HostItem -> updateHostMenu(menu, container.host)
            is GroupItem -> updateGroupMenu(menu, container.group)
        }
    }

    /**
     * Hides every item the update paths may later show, so each selection starts from the same
     * baseline.
     */
    private fun resetMenuItems(menu: Menu) {
        setEditVisible(menu, false)
        setHostActionsVisible(menu, false)
        setCloseHostVisible(menu, false)

        menu.findItem(R.id.move_to_vault)?.isVisible = false
        menu.findItem(R.id.copy_to_vault)?.isVisible = false
    }

    private fun setHostActionsVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.duplicate)?.isVisible = visible
        menu.findItem(R.id.delete)?.isVisible = visible
        menu.findItem(R.id.change_group)?.isVisible = visible
    }

    private fun setCloseHostVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.close_host)?.isVisible = visible
    }

    private fun setEditVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.edit)?.isVisible = visible
    }

    private fun updateHostMenu(menu: Menu, host: Host) {
        scope.launch {
            setEditVisible(menu, true)
            val encryptedWith = host.encryptedWith
            // A host with a key id gets duplicate, delete and change group only when
            // shouldPromptForKey returns true, decided in another coroutine; a host without one
            // always gets them.
            if (encryptedWith != null) {
                updateHostActionsForId(menu, encryptedWith)
            } else {
                setHostActionsVisible(menu, true)
            }

            setCloseHostVisible(menu, isHostConnected(host))

            val shouldPromptForVaultForHost = KeyPromptChecker(BillingProvider.get()).shouldPromptForKey(host.encryptedWith)

            // A host with localProperties never gets the vault menu update.
            if (host.localProperties == null && shouldPromptForVaultForHost) {
                VaultMenuHelper.updateMenu(menu)
            }
        }
    }

    private fun updateGroupMenu(menu: Menu, group: GroupDBModel) {
        scope.launch {
            setEditVisible(menu, true)
            setCloseHostVisible(menu, false)
            val shouldPromptForVault = KeyPromptChecker(BillingProvider.get()).shouldPromptForKey(group.encryptedWith)
            if (shouldPromptForVault) VaultMenuHelper.updateMenu(menu)
            // Delete is shown for a group only when the key check returns true.
            menu.findItem(R.id.delete)?.isVisible = shouldPromptForVault
        }
    }

    private fun updateContainerActions(menu: Menu, selectedContainers: List<ContainerItem>) {
        scope.launch {
            val encryptedWithList = collectEncryptedIds(selectedContainers)
            // all is true on an empty list, so an empty selection also enters this branch, with
            // every condition below also coming out true.
            val allSelectedAreHosts = selectedContainers.all { it.type == ContainerItem.TYPE_HOST }

            if (allSelectedAreHosts) {
                // Every container here is a host, so the cast to HostItem holds.
                val hosts = selectedContainers.map { (it as HostItem).host }
                val noHostAttachedToVault = noHostsEncrypted(hosts)
                if (noHostAttachedToVault) {
                    menu.findItem(R.id.change_group)?.isVisible = true
                } else {
                    menu.findItem(R.id.change_group)?.isVisible = allHostKeysUnused(hosts)
                }
                setCloseHostVisible(menu, hosts.all { isHostConnected(it) })
            }

            // True only when no host or group has an encryptedWith value. For hosts with ids 7 and
            // null, this is false, and delete then depends on checkKeyIdsUnused([7]).
            val allSelectedAreHostsOrGroup = allHostsEncrypted(selectedContainers)
            if (allSelectedAreHostsOrGroup) {
                menu.findItem(R.id.delete)?.isVisible = true
            } else {
                menu.findItem(R.id.delete)?.isVisible = checkKeyIdsUnused(encryptedWithList)
            }

            // Returning here skips only the vault step, because change group, close host and
            // delete are already set.
            if (anyHasLocalProperties(selectedContainers)) return@launch

            if (checkKeyIdsUnused(encryptedWithList)) {
                VaultMenuHelper.updateMenu(menu)
            }
        }
    }

    private fun collectEncryptedIds(containers: List<ContainerItem>): List<Long> {
        val ids = mutableListOf<Long>()
        for (container in containers) {
            val id = when (container) {
                is HostItem -> container.host.encryptedWith
                is GroupItem -> container.group.encryptedWith
                else -> null
            }
            id?.let { ids.add(it) }
        }
        return ids
    }

    private fun anyHasLocalProperties(containers: List<ContainerItem>): Boolean =
        containers.any { it is HostItem && it.host.localProperties != null }

    private suspend fun checkKeyIdsUnused(encryptedWithList: List<Long>): Boolean {
        // A selection with no key ids counts as unused, so delete and the vault step stay
        // available.
        if (encryptedWithList.isEmpty()) return true
        return allKeyIdsUnused(encryptedWithList.toList())
    }

    private suspend fun allKeyIdsUnused(ids: List<Long>): Boolean =
        ids.all { KeyPromptChecker(BillingProvider.get()).shouldPromptForKey(it) }

    private suspend fun allHostKeysUnused(hosts: List<Host>): Boolean =
        hosts.all { KeyPromptChecker(BillingProvider.get()).shouldPromptForKey(it.encryptedWith) }

    /**
     * Launched as its own child of job rather than of the caller's coroutine, so cancelChildren
     * also cancels it.
     */
    private fun updateHostActionsForId(menu: Menu, encryptedWith: Long) {
        scope.launch {
            val shouldPrompt = KeyPromptChecker(BillingProvider.get()).shouldPromptForKey(encryptedWith)
            setHostActionsVisible(menu, shouldPrompt)
        }
    }

    private fun noHostsEncrypted(hosts: List<Host>): Boolean = hosts.all { it.encryptedWith == null }

    /**
     * Other container kinds count as true, so only hosts and groups with a key id make the result
     * false.
     */
    private fun allHostsEncrypted(containers: List<ContainerItem>) = containers.all {
        when (it) {
            is HostItem -> it.host.encryptedWith == null
            is GroupItem -> it.group.encryptedWith == null
            else -> true
        }
    }

    /**
     * Matches a host when any active connection's hostId, converted to Long, equals host.id.
     */
    private fun isHostConnected(host: Host) = SessionManager.getInstance().activeTerminalConnection.any { it.hostId?.toLong() == host.id }

}
