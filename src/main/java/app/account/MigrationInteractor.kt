/*
 * Runs the personal-key migration and, where it is still needed, finds out which devices, and for
 * team owners which members, must be updated. Every result goes back to the caller through
 * MigrationCallback. A migration starts only while the schema version is not "v5": it fetches the
 * personal key set, stores the encrypted personal key, waits for a full sync, then checks the
 * schema version again before asking the checking-setup service for stale devices. Network errors
 * reach the callback without being logged. Most other failures are logged through ErrorLogger
 * first.
 */
package app.account

import app.sync.CheckingSetupRepository
import app.sync.CheckingSetupRepository.CheckingSetupResult
import app.sync2.FullSyncWaiter
import app.sync2.FullSyncWaiter.FullSyncResult
import app.sync2.PersonalKeySetFetcher
import app.sync2.PersonalKeySetFetcher.KeySetResult
import com.server.auditor.ssh.client.interactors.HistorySyncProcessInteractor
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import app.logging.ErrorLogger
import keyset.PersonalEncryptionKeySetStoreRepository
import events.AlreadyMigratedEvent
import events.CheckingSetupExceptionEvent
import events.CheckingSetupFailureEvent
import events.SyncWatchErrorEvent
import events.SyncWatchUnexpectedEvent
import encryption.EncryptionSchemaVersionRepository
import team.IsTeamOwnerRepository
import util.exhaustive

class MigrationInteractor(
    private val callback: MigrationCallback,
    private val checkingSetupRepo: CheckingSetupRepository,
    private val isTeamOwnerRepo: IsTeamOwnerRepository,
    private val encryptionSchemaVersionRepository: EncryptionSchemaVersionRepository,
    private val syncServiceWatchRepository: FullSyncWaiter,
    private val fetchKeySetApiRepository: PersonalKeySetFetcher,
    private val personalEncryptionKeySetStoreRepository: PersonalEncryptionKeySetStoreRepository,
) {
    interface MigrationCallback {
        fun onAlreadyMigrated()
        fun onCheckingSetupError()
        fun onCheckingSetupException()
        fun onCheckingSetupNetworkError()
        fun onShowDevicesAndMembersToUpdate(
            devices: List<StaleDeviceObject>,
            members: List<*>
        )
        fun onShowDevicesToUpdate(objects: List<StaleDeviceObject>)
    }

    /**
     * Entry point. A "v5" schema is treated as already migrated and is logged as an
     * AlreadyMigratedEvent; any other value starts the key fetch.
     */
    suspend fun startMigration() {
        if (isSchemaVersionV5()) {
            ErrorLogger.logError(AlreadyMigratedEvent())
            callback.onAlreadyMigrated()
        } else {
            migratePersonalKey()
        }
    }

    /**
     * Plain string equality, so any other value, including an unexpected one, counts as not yet
     * migrated.
     */
    private fun isSchemaVersionV5(): Boolean {
        return encryptionSchemaVersionRepository.getSchemaVersion() == "v5"
    }

    /**
     * Runs only after a successful full sync. The schema version may have become "v5" during that
     * sync; this branch reports it without logging, unlike startMigration.
     */
    private suspend fun checkIfMigrationNeeded() {
        if (isSchemaVersionV5()) {
            callback.onAlreadyMigrated()
        } else {
            fetchStaleDevicesAndNotify(isTeamOwnerRepo.isTeamOwner())
        }
    }

    /**
     * Second step for team owners only: the stale devices from checkDevices are passed through,
     * and the members come from checkDevicesAndMembers. Any other result type falls into the empty
     * else branch and triggers no callback.
     */
    private suspend fun notifyDevicesToUpdate(devices: List<StaleDeviceObject>) {
        when (val response = checkingSetupRepo.checkDevicesAndMembers()) {
            is CheckingSetupResult.DevicesAndMembersResult -> {
                callback.onShowDevicesAndMembersToUpdate(devices, response.value.objects)
            }
            is CheckingSetupResult.ErrorResult -> {
                ErrorLogger.logError(response.value)
                callback.onCheckingSetupError()
            }
            is CheckingSetupResult.NetworkErrorResult -> {
                callback.onCheckingSetupNetworkError()
            }
            is CheckingSetupResult.ExceptionResult -> {
                ErrorLogger.logError(CheckingSetupExceptionEvent())
                callback.onCheckingSetupException()
            }
            else -> {}
        }
    }

    /**
     * Any result type other than those listed falls into the empty else branch and triggers no
     * callback. An exception is logged here as CheckingSetupFailureEvent, while the team-owner
     * step logs CheckingSetupExceptionEvent.
     */
    private suspend fun fetchStaleDevicesAndNotify(isTeamOwner: Boolean) {
        when (val response = checkingSetupRepo.checkDevices()) {
            is CheckingSetupResult.DevicesToUpdateResult -> {
                if (isTeamOwner) {
                    notifyDevicesToUpdate(response.value.objects)
                } else {
                    callback.onShowDevicesToUpdate(response.value.objects)
                }
            }
            is CheckingSetupResult.ErrorResult -> {
                ErrorLogger.logError(response.value)
                callback.onCheckingSetupError()
            }
            is CheckingSetupResult.NetworkErrorResult -> {
                callback.onCheckingSetupNetworkError()
            }
            is CheckingSetupResult.ExceptionResult -> {
                ErrorLogger.logError(CheckingSetupFailureEvent())
                callback.onCheckingSetupException()
            }
            else -> {}
        }
    }

    /**
     * The remaining steps run only when the fetch succeeds and the key is stored. A failed save
     * reports a checking-setup error without logging.
     */
    private suspend fun migratePersonalKey() {
        val response = fetchKeySetApiRepository.fetchPersonalKeySet()
        when (response) {
            is KeySetResult.Success -> {
                val pkHash = response.keySet.encryptedPersonalKey

                // The encrypted personal key is stored as received.
                val isKeyStored = personalEncryptionKeySetStoreRepository.savePersonalKey(pkHash)
                if (isKeyStored) {
                    completeMigration()
                } else {
                    callback.onCheckingSetupError()
                }
            }
            KeySetResult.NetworkException -> {
                callback.onCheckingSetupNetworkError()
            }
            KeySetResult.Failed -> {
                callback.onCheckingSetupError()
            }
        }.exhaustive
    }

    /**
     * Waits for a full sync before the device check. A success counts only when history sync also
     * reports Success. Failed, NotPermitted and FailedUnknown are each logged as
     * SyncWatchErrorEvent.
     */
    private suspend fun completeMigration(): Unit =
        when (val response = syncServiceWatchRepository.awaitFullSync()) {
            is FullSyncResult.Success -> {
                // A full sync that finishes with a history code other than Success is logged as
                // SyncWatchUnexpectedEvent and does not reach the device check.
                if (response.historyResultCode == HistorySyncProcessInteractor.HistorySyncProcessResultCode.Success) {
                    checkIfMigrationNeeded()
                } else {
                    ErrorLogger.logError(SyncWatchUnexpectedEvent())
                    callback.onCheckingSetupError()
                }
            }
            is FullSyncResult.Failed -> {
                ErrorLogger.logError(SyncWatchErrorEvent())
                callback.onCheckingSetupError()
            }
            is FullSyncResult.NotPermitted -> {
                ErrorLogger.logError(SyncWatchErrorEvent())
                callback.onCheckingSetupError()
            }
            FullSyncResult.FailedUnknown -> {
                ErrorLogger.logError(SyncWatchErrorEvent())
                callback.onCheckingSetupError()
            }
            is FullSyncResult.NetworkError -> {
                callback.onCheckingSetupNetworkError()
            }
        }
}
