package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.MigrationInteractor
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.sync.CheckingSetupRepository
import app.sync2.FullSyncWaiter
import app.sync2.PersonalKeySetFetcher
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import encryption.EncryptionSchemaVersionRepository
import keyset.PersonalEncryptionKeySetStoreRepository
import kotlinx.coroutines.launch
import team.IsTeamOwnerRepository

/**
 * The new encryption set-up screen's logic, kept in a view model the activity shares with its
 * fragment: an account already moved to the new encryption sees the wheel complete; any other
 * starts the migration (MigrationInteractor: the personal key, a full sync, then the check of the
 * devices still to update) and is offered to do it later, which closes the screen. A migration
 * that finds the account on the new encryption marks it migrated and completes the wheel.
 */
open class NewCryptoPresenter(private val termiusStorage: TermiusStorage) : ViewModel(),
    MigrationInteractor.MigrationCallback {

    interface CheckingSetupView {
        fun showLoading()
        fun hideActionButton()
        fun showSetupPrompt()
        fun completeSpinner()
        fun showDevicesToUpdate(names: List<String>)
    }

    private val closeScreen = MutableLiveData(false)

    /** True once the screen should close. */
    val closeScreenEvent: LiveData<Boolean> = closeScreen

    private var view: CheckingSetupView? = null

    private val migrationInteractor by lazy {
        MigrationInteractor(
            this,
            CheckingSetupRepository(ServiceLocator.syncApiClientFactory, ServiceLocator.ioDispatcher),
            IsTeamOwnerRepository(termiusStorage),
            EncryptionSchemaVersionRepository(termiusStorage),
            FullSyncWaiter(ServiceContainer.getInstance().syncServiceHelper),
            PersonalKeySetFetcher(ServiceLocator.syncApiClientFactory, ServiceLocator.ioDispatcher),
            PersonalEncryptionKeySetStoreRepository(termiusStorage.keyValueStorage),
        )
    }

    fun onCheckingSetupViewCreated(view: CheckingSetupView) {
        this.view = view
        view.showLoading()
        if (termiusStorage.isNewCryptoMigrated()) {
            view.hideActionButton()
            view.completeSpinner()
        } else {
            view.showSetupPrompt()
            viewModelScope.launch { migrationInteractor.startMigration() }
        }
    }

    fun onDoItLaterClick() {
        closeScreen.value = true
    }

    override fun onAlreadyMigrated() {
        termiusStorage.setNewCryptoMigrated(true)
        view?.hideActionButton()
        view?.completeSpinner()
    }

    // The devices (and, for a team owner, members) still on the old encryption are named on the screen.
    override fun onShowDevicesToUpdate(objects: List<StaleDeviceObject>) {
        if (objects.isNotEmpty()) view?.showDevicesToUpdate(objects.map { it.name ?: "#${it.id}" })
    }

    override fun onShowDevicesAndMembersToUpdate(devices: List<StaleDeviceObject>, members: List<*>) {
        val names = devices.map { it.name ?: "#${it.id}" } + members.mapNotNull { (it as? StaleMemberObject)?.email }
        if (names.isNotEmpty()) view?.showDevicesToUpdate(names)
    }

    // A failed check leaves the prompt up: the user may try again later.
    override fun onCheckingSetupError() = Unit

    override fun onCheckingSetupException() = Unit

    override fun onCheckingSetupNetworkError() = Unit

    override fun onCleared() {
        view = null
    }
}
