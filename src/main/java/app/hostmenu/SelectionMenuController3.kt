package app.hostmenu

import android.view.Menu

import com.server.auditor.ssh.client.R

import keytypes.KeyType
import app.cache.BillingProvider
import app.ui.keys.KeyListAdapter
import app.vault.ui.KeyPromptChecker
import app.vault.ui.VaultMenuHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Контроллер меню для выбранных элементов списка ключей и identities.
 * Управляет видимостью пунктов меню в зависимости от выбранных элементов.
 */
class SelectionMenuController3 {

    /**
     * Coroutines run on the main dispatcher because they change Menu item visibility.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private var pendingJob: Job? = null

    private val containers = mutableListOf<KeyListAdapter.ListItem>()

    /**
     * Проверяет все переданные id через [KeyPromptChecker];
     * возвращает false, если хотя бы одна проверка не пройдена.
     */
    private suspend fun checkEncryptedKeys(ids: List<Long>): Boolean {
        // Stops at the first id that fails the check, and an empty list yields true. A new checker
        // is built for each id.
        ids.forEach {
            if (!KeyPromptChecker(BillingProvider.provide()).shouldPromptForKey(it)) return false
        }
        return true
    }

    /**
     * Возвращает encryptedWith ssh-ключа, а при его отсутствии — identity.
     */
    private fun getEncryptionId(item: KeyListAdapter.ListItem): Long? {
        val sshKey = item.sshKey
        return if (sshKey != null) sshKey.encryptedWith else item.identity?.encryptedWith
    }

    /**
     * Собирает список encryptedWith id для выбранных элементов.
     */
    private fun collectEncryptionIds(items: List<KeyListAdapter.ListItem>): List<Long> =
        items.mapNotNull { item ->
            val identity = item.identity
            // Here identity is checked before sshKey. Items with neither id are dropped from the
            // result.
            if (identity != null) identity.encryptedWith else item.sshKey?.encryptedWith
        }

    /**
     * Обновляет меню при выборе одного элемента.
     */
    private fun updateSingleItemMenu(menu: Menu, index: Int) {
        if (index in containers.indices) {
            updateVaultItems(menu, containers[index])
        }
    }

    /**
     * Обновляет меню при массовом выборе нескольких элементов.
     */
    private fun updateMultiItemMenu(menu: Menu, indices: List<Int>) {
        // Every index must lie within containers, or the lookup throws.
        val selected = indices.map { containers[it] }
        updateEncryptionMenu(menu, selected)
    }

    /**
     * Возвращает true, если среди элементов есть элемент с viewType == 3.
     */
    private fun hasSpecialType(items: List<KeyListAdapter.ListItem>): Boolean =
        items.any { it.viewType == 3 }

    /**
     * Возвращает true, если есть элемент с viewType == 3 или ssh-ключ одного из FIDO-типов.
     */
    private fun hasVaultOrEncrypted(items: List<KeyListAdapter.ListItem>): Boolean =
        hasSpecialType(items) || hasEncryptedKeyType(items)

    /**
     * Возвращает true, если среди элементов есть ssh-ключ типа
     * KeyType.FidoKeyType или KeyType.FidoKeyTypes.
     */
    private fun hasEncryptedKeyType(items: List<KeyListAdapter.ListItem>): Boolean =
        items.any { item ->
            val type = item.sshKey?.keyType ?: return@any false
            type == KeyType.FidoKeyType.typeName || type == KeyType.FidoKeyTypes.typeName
        }

    /**
     * Скрывает пункты редактирования, удаления и vault-операций.
     */
    private fun hideVaultItems(menu: Menu) {
        setEditVisible(menu, false)
        setDeleteVisible(menu, false)
        menu.findItem(R.id.move_to_vault)?.isVisible = false
        menu.findItem(R.id.copy_to_vault)?.isVisible = false
    }

    private fun setDeleteVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.delete)?.isVisible = visible
    }

    private fun setEditVisible(menu: Menu, visible: Boolean) {
        menu.findItem(R.id.edit)?.isVisible = visible
    }

    /**
     * Обновляет видимость пункта удаления и vault-кнопок
     * по набору свойств среди нескольких выбранных элементов.
     */
    private fun updateEncryptionMenu(menu: Menu, items: List<KeyListAdapter.ListItem>) {
        pendingJob = scope.launch {
            val ids = collectEncryptionIds(items)
            // With no encryption ids, delete is shown without any check.
            if (ids.isEmpty()) setDeleteVisible(menu, true) else
                setDeleteVisible(menu, checkEncryptedKeys(ids.distinct()))

            val allowed = checkEncryptedKeys(ids.distinct())

            // Vault items appear only when every id passes and no item has viewType 3 or a FIDO
            // key type.
            if (allowed && !hasVaultOrEncrypted(items)) {
                VaultMenuHelper.updateMenu(menu)
            }
        }
    }

    /**
     * Обновляет состояние меню для одного выбранного элемента.
     */
    private fun updateVaultItems(menu: Menu, item: KeyListAdapter.ListItem) {
        pendingJob = scope.launch {
            val id = getEncryptionId(item)
            val allowed = KeyPromptChecker(BillingProvider.provide()).shouldPromptForKey(id)

            // Edit is shown for a single item whatever the check returns, while delete follows the
            // check.
            setEditVisible(menu, true)
            setDeleteVisible(menu, allowed)

            if (allowed && !hasVaultOrEncrypted(listOf(item))) {
                VaultMenuHelper.updateMenu(menu)
            }
        }
    }

    /**
     * Основной вход: настройка Menu по текущему набору выбранных элементов.
     */
    fun updateMenuForSelection(menu: Menu, selectedItems: List<Int>) {
        // Everything is hidden synchronously first. The launched checks re-show items later, so
        // those items stay hidden until a check completes.
        pendingJob?.cancel()
        hideVaultItems(menu)

        // Any size other than one, including an empty selection, takes the multi-item path. An
        // empty selection ends with delete and the vault items shown.
        if (selectedItems.size == 1) {
            updateSingleItemMenu(menu, selectedItems.first())
        } else {
            updateMultiItemMenu(menu, selectedItems)
        }

        menu.findItem(R.id.clear_selections)?.isVisible = true
        menu.findItem(R.id.select_identities)?.isVisible = true
        menu.findItem(R.id.select_ssh_keys)?.isVisible = true
    }

    /**
     * Устанавливает текущие контейнеры для дальнейших проверок.
     */
    fun setContainers(containers: List<KeyListAdapter.ListItem>) {
        // Copies the entries, so later changes to the caller's list do not shift lookups by index.
        this.containers.clear()
        this.containers.addAll(containers)
    }
}
