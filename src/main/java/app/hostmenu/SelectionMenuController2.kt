/*
 * Sets which action menu items are visible for the current selection of containers, using the list
 * given to setContainers. updateMenuForSelection cancels any pending update, hides every item,
 * then takes either the single-item path or the multi-item path. Both paths query KeyPromptChecker
 * inside coroutines on the main dispatcher, so the menu changes after the call returns. Cancelling
 * first keeps an older selection's coroutine from overwriting the newer result.
 */
package app.hostmenu

import android.view.Menu
import app.cache.BillingProvider
import app.vault.ui.KeyPromptChecker
import app.vault.ui.VaultMenuHelper
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import portforwarding.ContainerModel

class SelectionMenuController2(
) {

    /**
     * Parent of every menu-update coroutine; cancelChildren stops them while leaving the scope
     * usable.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private val containerList = mutableListOf<ContainerModel.Container>()

    /**
     * Empty gives true; otherwise returns false at the first id that fails shouldPromptForKey,
     * e.g. [3, 7] with 3 failing returns false without checking 7.
     */
    private suspend fun checkAllAsync(
        selected: List<Long>,
    ): Boolean {
        if (selected.isEmpty()) return true
        selected.forEach {
            val checker = KeyPromptChecker(BillingProvider.instance.repository())
            if (!checker.shouldPromptForKey(it)) return false
        }
        return true
    }

    private fun allActive(selected: List<ContainerModel.Container>): Boolean {
        // Both this and allInactive return true for an empty selection.
        return !selected.any { !it.record.isActive }
    }

    private fun allInactive(selected: List<ContainerModel.Container>): Boolean {
        return !selected.any { it.record.isActive }
    }

    private fun readEncryptedWith(container: ContainerModel.Container): Long? {
        return container.record.encryptedWith
    }

    private fun collectEncryptedWith(selected: List<ContainerModel.Container>): MutableList<Long> {
        // Containers with no encryptedWith value are dropped and do not affect the key check.
        return selected.mapNotNull { readEncryptedWith(it) }.toMutableList()
    }

    private fun updateVaultActions(menu: Menu, selected: List<ContainerModel.Container>) {
        scope.launch {
            val keys = collectEncryptedWith(selected)
            // Delete is shown when no selected container has an encryptedWith value or when every
            // key passes the check.
            if (keys.isNotEmpty()) setDeleteVisible(menu, checkAllAsync(keys.toList()))
            else setDeleteVisible(menu, true)
            setConnectVisible(menu, allInactive(selected))
            setCloseVisible(menu, allActive(selected))
            // The same keys are checked a second time to decide whether VaultMenuHelper updates
            // the menu.
            if (checkAllAsync(keys.toList())) VaultMenuHelper.updateMenu(menu)
        }
    }

    private fun applySingleSelection(menu: Menu, index: Int) {
        // An out-of-range index leaves every item hidden, as reset.
        if (index in 0 until containerList.size) applyItemState(menu, containerList[index])
    }

    private fun applyMultiSelection(menu: Menu, indices: List<Int>) {
        // Each index must lie within containerList here.
        val selectedContainers = indices.map { containerList[it] }
        updateVaultActions(menu, selectedContainers)
    }

    private fun applyItemState(menu: Menu, container: ContainerModel.Container) {
        scope.launch {
            val host = readEncryptedWith(container)
            // encryptedWith may be null and is passed to the checker as it is.
            val prompt = KeyPromptChecker(BillingProvider.instance.repository()).shouldPromptForKey(host)
            val active = container.record.isActive

            setEditVisible(menu, true)
            setConnectVisible(menu, !active)
            setCloseVisible(menu, active)
            setDeleteVisible(menu, prompt)

            if (prompt) VaultMenuHelper.updateMenu(menu)
        }
    }

    private fun resetMenuVisibility(menu: Menu) {
        setEditVisible(menu, false)
        setConnectVisible(menu, false)
        setCloseVisible(menu, false)
        setDeleteVisible(menu, false)
        // The vault items are not made visible anywhere in this class.
        menu.findItem(R.id.move_to_vault)?.isVisible = false
        menu.findItem(R.id.copy_to_vault)?.isVisible = false
    }

    private fun setCloseVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.close)?.isVisible = visible
    }

    private fun setConnectVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.connect)?.isVisible = visible
    }

    private fun setDeleteVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.delete)?.isVisible = visible
    }

    private fun setEditVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.edit)?.isVisible = visible
    }

    fun updateMenuForSelection(menu: Menu, selectedItems: List<Int>) {
        // Cancel before reset so a still-running coroutine cannot re-show items after they are
        // hidden.
        job.cancelChildren()
        resetMenuVisibility(menu)
        // An empty selection takes the multi path, where the empty list makes delete, connect and
        // close visible.
        if (selectedItems.size == 1) {
            applySingleSelection(menu, selectedItems.first())
        } else applyMultiSelection(menu, selectedItems)
    }

    fun setContainers(containers: List<ContainerModel.Container>) {
        // Replaces the list that selection indices refer to; call before updateMenuForSelection.
        containerList.clear()
        containerList.addAll(containers)
    }

}
