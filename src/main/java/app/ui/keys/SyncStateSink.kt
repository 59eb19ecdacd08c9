package app.ui.keys

import app.analytics.KeyActionsContract

/**
 * Told what happened to a keychain item after a delete or an identity sync, for the analytics of
 * the screen that asked. Each method has an empty default, so a listener overrides only the
 * events it reports.
 */
interface SyncStateSink {

    fun onItemDeleted(
        keychainItemLocation: KeyActionsContract.KeychainItemLocation,
        keychainItem: KeyActionsContract.KeychainItemType
    ) {
    }

    fun onKeychainItemChanged(
        keychainItemLocation: KeyActionsContract.KeychainLocation,
        keychainItem: KeyActionsContract.KeychainItemType
    ) {
    }

    fun submitSyncState(syncMode: KeyActionsContract.SyncMode, entityType: KeyActionsContract.EntityType) {
    }
}
