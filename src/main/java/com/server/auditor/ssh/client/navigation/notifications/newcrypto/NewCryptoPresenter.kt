package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.MigrationInteractor
import app.account.PasswordMigrationInteractor
import app.accounts.ClearHistoryConnectionsUseCase
import app.accounts.DeletedItemStore
import app.cache.LastConnectionRepository
import app.logging.ErrorLogger
import app.repository.SecurityTokenApiRepo
import app.sync.AppApiKeyRepository
import app.sync.ChangePasswordModelProvider
import app.sync.ChangeUpdatedAtRepository
import app.sync.LoginResponseParser
import app.sync.MigrateToNewCryptoWithPasswordRepository
import app.sync.NotificationsCacheRepository
import app.sync.SrpSaltApiRepository
import app.sync.TableUpdateFailureMarker
import app.sync.TimerRepository
import app.sync.keys.EncryptionHelper
import app.sync2.HistoryConnectionsClearer
import com.server.auditor.ssh.client.R
import crypto.CryptoRegenerateApiRepository
import rj.DevicePasswordRecoveryApiRepository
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
import kotlinx.coroutines.Dispatchers
import team.IsTeamOwnerRepository

/**
 * The new encryption set-up screen's logic, kept in a view model the activity shares with its
 * fragment: an account already moved to the new encryption sees the wheel complete; any other
 * starts the migration (MigrationInteractor: the personal key, a full sync, then the check of the
 * devices still to update) and is offered to do it later, which closes the screen. A migration
 * that finds the account on the new encryption marks it migrated and completes the wheel.
 * The user may also move the account with the password (PasswordMigrationInteractor): the old
 * password alone, or with a new one; the screen shows how it went.
 */
open class NewCryptoPresenter(private val termiusStorage: TermiusStorage) : ViewModel(),
    MigrationInteractor.MigrationCallback, PasswordMigrationInteractor.MigrationView {

    interface CheckingSetupView {
        fun showLoading()
        fun hideActionButton()
        fun showSetupPrompt()
        fun completeSpinner()
        fun showDevicesToUpdate(names: List<String>)
        fun showMigrationStatus(text: Int)
        fun showMigrationError(message: String)
        fun showMigrationThrottled(seconds: Int?)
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

    private val passwordMigrationInteractor by lazy {
        val factory = ServiceLocator.syncApiClientFactory
        val io = ServiceLocator.ioDispatcher
        val c = ServiceContainer.getInstance()
        PasswordMigrationInteractor(
            this,
            LoginResponseParser(),
            SrpSaltApiRepository(factory, io, ServiceLocator.json),
            AppApiKeyRepository(termiusStorage),
            ChangePasswordModelProvider(termiusStorage, c, io),
            ChangeUpdatedAtRepository(termiusStorage.sharedPreferences),
            SecurityTokenApiRepo(factory, io),
            CryptoRegenerateApiRepository(factory, io),
            DevicePasswordRecoveryApiRepository(factory, io),
            MigrateToNewCryptoWithPasswordRepository(factory, io, ServiceLocator.json),
            TableUpdateFailureMarker(
                io, c.groupDBAdapter, c.hostDBAdapter, c.sshConfigDBAdapter, c.telnetConfigDBAdapter,
                c.identityDBAdapter, c.sshKeyDBAdapter, c.sshCertificateDBAdapter, c.proxyDBAdapter,
                c.snippetPackageDBAdapter, c.snippetDBAdapter, c.pfRulesDBAdapter, c.tagDBAdapter, c.knownHostsDBAdapter,
            ),
            FullSyncWaiter(c.syncServiceHelper),
            ClearHistoryConnectionsUseCase(HistoryConnectionsClearer(factory, io), DeletedItemStore(termiusStorage)),
            LastConnectionRepository.getInstance(),
            TimerRepository(),
            NotificationsCacheRepository(termiusStorage.sharedPreferences, ServiceLocator.json),
            EncryptionHelper(termiusStorage),
            ErrorLogger,
            IsTeamOwnerRepository(termiusStorage),
        )
    }

    /** Whether the last migration the user started sets a new password (its errors are the new-password ones). */
    private var withNewPassword = false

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
        view?.showMigrationStatus(R.string.new_crypto_already_migrated)
    }

    /** The old password, and a new one when the user typed one. */
    fun onMigrateClick(oldPassword: String, newPassword: String) {
        if (oldPassword.isEmpty()) return
        withNewPassword = newPassword.isNotEmpty()
        val oldPwdBytes = oldPassword.toByteArray(Charsets.UTF_8)
        viewModelScope.launch(Dispatchers.Main.immediate) {
            if (withNewPassword) {
                passwordMigrationInteractor.migrateNewPassword(newPassword, oldPwdBytes, viewModelScope)
            } else {
                passwordMigrationInteractor.migrateEnterPassword(oldPwdBytes, viewModelScope)
            }
        }
    }

    override fun onMigratedSuccessfully() {
        termiusStorage.setNewCryptoMigrated(true)
        view?.hideActionButton()
        view?.completeSpinner()
        view?.showMigrationStatus(R.string.new_crypto_migrated)
    }

    // The interactor reports each failure for both of its steps; the one of the migration started is shown.
    override fun onMigratingEnterPassword() {
        view?.showMigrationStatus(R.string.new_crypto_migrating)
    }

    override fun onMigratingNewPassword() {
        view?.showMigrationStatus(R.string.new_crypto_migrating)
    }

    override fun onMigrationEnterPasswordInvalid(message: String) {
        if (!withNewPassword) view?.showMigrationError(message)
    }

    override fun onMigrationEnterPasswordNetworkError() {
        if (!withNewPassword) view?.showMigrationStatus(R.string.new_crypto_migration_network_error)
    }

    override fun onMigrationEnterPasswordThrottlingError(seconds: Int?) {
        if (!withNewPassword) view?.showMigrationThrottled(seconds)
    }

    override fun onMigrationEnterPasswordUnexpectedError() {
        if (!withNewPassword) view?.showMigrationStatus(R.string.new_crypto_migration_unexpected_error)
    }

    override fun onMigrationNewPasswordThrottlingError(seconds: Int?) {
        if (withNewPassword) view?.showMigrationThrottled(seconds)
    }

    override fun onMigrationNewPasswordDetailedError(message: String) {
        if (withNewPassword) view?.showMigrationError(message)
    }

    override fun onMigrationNewPasswordUnexpectedError() {
        if (withNewPassword) view?.showMigrationStatus(R.string.new_crypto_migration_unexpected_error)
    }

    override fun onMigrationNewPasswordNetworkError() {
        if (withNewPassword) view?.showMigrationStatus(R.string.new_crypto_migration_network_error)
    }

    override fun onMigrationNewPasswordFailedCodeInvalid() {
        if (withNewPassword) view?.showMigrationStatus(R.string.new_crypto_migration_code_invalid)
    }

    override fun onMigrationNewPasswordFailedCodeExpired() {
        if (withNewPassword) view?.showMigrationStatus(R.string.new_crypto_migration_code_expired)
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
