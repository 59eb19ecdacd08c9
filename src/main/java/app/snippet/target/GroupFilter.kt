/*
 * Filters host and group entries, keeping each one whose model's encryptedWith equals the given
 * key id or that VaultItemFilter.isVisible accepts under the lock state BillingProvider reports
 * for that key. Input order is kept, and a section header is inserted just before the first kept
 * host and before the first kept group.
 */
package app.snippet.target

import app.cache.BillingProvider
import app.quaviria.ContainerItem
import app.quaviria.GroupItem
import app.quaviria.HostItem
import app.quaviria.SectionHeaderItem
import vault.VaultItemFilter

class GroupFilter {

    fun filterItems(preFilteredItems: List<ContainerItem>, keyId: Long?): MutableList<ContainerItem> {
        val filtered = mutableListOf<ContainerItem>()
        // The lock state is looked up once per call and shared by every item check.
        val isLocked = BillingProvider.isLocked(keyId)
        var hasHeaderAdded = false
        var hasSecondHeaderAdded = false
        preFilteredItems.forEach { item ->
            if (item.type == ContainerItem.TYPE_HOST && matchesHost(item, keyId, isLocked)) {
                if (!hasHeaderAdded) {
                    // Headers do not regroup items: kept [host A, group B, host C] gives [Hosts,
                    // A, Groups, B, C].
                    filtered.add(SectionHeaderItem(HOSTS_SECTION).also { hasHeaderAdded = true })
                }
                filtered.add(item)
            } else if (item.type == ContainerItem.TYPE_GROUP &&  matchesGroup(item, keyId, isLocked)) {
                if (!hasSecondHeaderAdded) {
                    filtered.add(SectionHeaderItem(GROUPS_SECTION).also { hasSecondHeaderAdded = true })
                }
                filtered.add(item)
            }
        }
        return filtered
    }

    /**
     * The cast relies on filterItems only passing items of TYPE_HOST; a null keyId matches models
     * whose encryptedWith is also null.
     */
    private fun matchesHost(item: ContainerItem, keyId: Long?, isLocked: Boolean): Boolean {
        return ((item as HostItem).model.encryptedWith == keyId || VaultItemFilter.isVisible(item.model.encryptedWith, isLocked))
    }

    private fun matchesGroup(item: ContainerItem, keyId: Long?, isLocked: Boolean): Boolean {
        return ((item as GroupItem).model.encryptedWith == keyId || VaultItemFilter.isVisible(item.model.encryptedWith, isLocked))
    }

    companion object {
        private const val HOSTS_SECTION = "Hosts"
        private const val GROUPS_SECTION = "Groups"
    }
}
