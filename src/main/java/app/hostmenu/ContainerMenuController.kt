/*
 * Controls which actions an Android menu shows for the current selection of key-bearing entries. A
 * caller first passes the entry list to setContainers, then calls onSelectionChanged with indexes
 * into that list. Each call cancels the previous update, hides every action, and launches a
 * main-thread coroutine. That coroutine shows actions again according to KeyPromptChecker results
 * for the key each selected entry resolves to. The entry list and the one running update job are
 * the state shared between calls.
 */
package app.hostmenu

import android.view.Menu
import app.cache.BillingProvider
import app.snippet.target.KeyContainers
import app.vault.ui.KeyPromptChecker
import app.vault.ui.VaultMenuHelper
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ContainerMenuController {
    private val job: CompletableJob = Job()
    /**
     * Main dispatcher so menu items changed inside the coroutines are touched on the main thread;
     * every launch shares the single parent job.
     */
    private val scope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)
    private val containers = mutableListOf<KeyContainers.KeyEntry>()
    /**
     * Latest launched update; onSelectionChanged cancels it so a slow check for an earlier
     * selection cannot overwrite the menu for a newer one.
     */
    private var updateJob: Job? = null

    private suspend fun checkEncryptionKeys(items: List<Long>): Boolean {
        // all over an empty list yields true, so a selection that resolves to no keys passes the
        // check.
        return items.all {
            KeyPromptChecker(BillingProvider.userStorage()).shouldPromptForKey(it)
        }
    }

    // a snippet decides on its own key; the package is only used when there is no snippet
    private fun KeyContainers.KeyEntry.resolveEncryptedWith(): Long? {
        val snippetItem = snippet
        return if (snippetItem != null) snippetItem.encryptedWith else packageItem?.encryptedWith
    }

    private fun List<KeyContainers.KeyEntry>.collectEncryptedWith(): List<Long> {
        return mapNotNull { it.resolveEncryptedWith() }
    }

    /**
     * An out-of-range index does nothing, so the menu keeps every action hidden.
     */
    private fun Menu.updateSingleSelection(index: Int) {
        if (index in containers.indices) {
            updateItemMenu(containers[index])
        }
    }

    /**
     * Unlike the single-selection path, indexes are not range-checked here, so a stale index
     * throws.
     */
    private fun Menu.updateMultiSelection(indexes: List<Int>) {
        val selected = indexes.map { containers[it] }
        updateMenuFor(selected)
    }

    /**
     * Edit and duplicate stay hidden when several entries are selected. Example: one entry
     * resolves to key 7 and the other to none, giving [7]; delete and vault actions then show only
     * if shouldPromptForKey(7) is true. If no entry has a key, delete is shown and the vault check
     * passes on the empty list.
     */
    private fun Menu.updateMenuFor(entries: List<KeyContainers.KeyEntry>) {
        updateJob = scope.launch {
            val encryptedKeys = entries.collectEncryptedWith()
            // The elements are non-null, so this holds exactly when at least one entry resolved a
            // key.
            if (encryptedKeys.any { it != null }) {
                val canShow = checkEncryptionKeys(encryptedKeys.filterNotNull())
                setDeleteVisible(canShow)
            } else {
                setDeleteVisible(true)
            }
            if (checkEncryptionKeys(encryptedKeys.filterNotNull())) {
                VaultMenuHelper.updateVaultActions(this@updateMenuFor)
            }
        }
    }

    private fun Menu.updateItemMenu(entry: KeyContainers.KeyEntry) {
        updateJob = scope.launch {
            val encryptedWithId = entry.resolveEncryptedWith()

            val shouldShowActions = KeyPromptChecker(BillingProvider.userStorage()).shouldPromptForKey(encryptedWithId)

            // Edit is shown whatever the key check says; duplicate is touched only for snippet
            // entries and otherwise stays hidden.
            setEditVisible(true)
            if (entry.snippet != null) {
                setDuplicateVisible(shouldShowActions)
            }

            setDeleteVisible(shouldShowActions)

            if (shouldShowActions) {
                VaultMenuHelper.updateVaultActions(this@updateItemMenu)
            }
        }
    }

    private fun Menu.hideAllActions() {
        setEditVisible(false)
        setDuplicateVisible(false)
        setDeleteVisible(false)
        findItem(R.id.move_to_vault)?.isVisible = false
        findItem(R.id.copy_to_vault)?.isVisible = false
    }

    private fun Menu.setDeleteVisible(visible: Boolean) {
        findItem(R.id.delete)?.isVisible = visible
    }

    private fun Menu.setDuplicateVisible(visible: Boolean) {
        findItem(R.id.duplicate)?.isVisible = visible
    }

    private fun Menu.setEditVisible(visible: Boolean) {
        findItem(R.id.edit)?.isVisible = visible
    }

    fun onSelectionChanged(menu: Menu, selectedItems: List<Int>) {
        // Cancelling before the reset stops a pending coroutine from showing actions for the old
        // selection; an empty selection leaves all actions hidden.
        updateJob?.cancel()
        menu.hideAllActions()
        if (selectedItems.size == 1) {
            menu.updateSingleSelection(selectedItems.first())
        } else if (selectedItems.isNotEmpty()) {
            menu.updateMultiSelection(selectedItems)
        }
    }

    /**
     * The entries are copied into the internal list, so later changes to the caller's list do not
     * shift the indexes used by onSelectionChanged.
     */
    fun setContainers(containers: List<KeyContainers.KeyEntry>) {
        this.containers.clear()
        this.containers.addAll(containers)
    }
}
