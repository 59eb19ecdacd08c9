/*
 * Backs a debug panel: each public action launches on presenterScope, reads or writes stored flags
 * and sync settings, calls sync and adapter helpers, and reports back through viewState.
 * attachView pushes three visibility flags on every attach, while onFirstViewAttach pushes the
 * toggle states once. Sync progress comes from two sources, the local syncingState set by
 * startFullSyncCoroutine and the storage's sync live data, merged into combinedSyncFlow, which
 * launchSyncDebugJob collects to show or hide the key warning. The two crypto actions time 10001
 * AES encrypt/decrypt round trips, one reusing a single cipher and one building a cipher per round
 * trip.
 */
package com.server.auditor.ssh.client.debug

import android.util.Base64
import androidx.core.content.edit
import androidx.lifecycle.asFlow
import app.cache.HostInteractionRepository
import app.cache.LastConnectionRepository
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import keys.AesCipher
import app.sync.keys.AesEncryptionParams
import keys.AesKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope
import app.accounts.IntroductoryOfferPreferences
import app.di.ServiceContainer
import app.trialpromo.KeyValueStore
import app.quaviria.QuaviRiaManager
import timber.log.Timber
import kotlin.system.measureTimeMillis

class DebugPanelPresenter : MvpPresenter<HostSecurityView>() {
    /**
     * Backs the password-visibility flag read in attachView and written by setStorageFlag.
     */
    private val storageHelper: IntroductoryOfferPreferences = IntroductoryOfferPreferences(TermiusStorage.getInstance())
    /**
     * Assigned only in the init block at the bottom; used by dismissDialog (clear) and
     * resetViewState (reset), both on Dispatchers.IO.
     */
    private val adapterHolder: AdapterHolder
    private val syncServiceHelper: SyncServiceHelper = ServiceContainer.getInstance().syncServiceHelper
    private val termiusStorage = TermiusStorage.getInstance()
    private val insensitiveRepository = termiusStorage.insensitiveKeyValueRepository
    /**
     * Wraps the same repository; isShown drives the fingerprint toggle and the no-op check in
     * toggleSyncSetting.
     */
    private val insensitiveStorageWrapper = KeyValueStore(insensitiveRepository)
    private val syncSettings = HostInteractionRepository.getInstance()
    private val syncStatusRepository = LastConnectionRepository.getInstance()
    private val isSyncingFlow = termiusStorage.syncInProgressLiveData.asFlow()
    /**
     * True only while the block in startFullSyncCoroutine runs.
     */
    private val syncingState = MutableStateFlow(false)

    /**
     * True while either source is true; a value reaches collectors only after 700 ms with no newer
     * value, e.g. true at 0 ms and false at 300 ms yields only false at 1000 ms, so a short sync
     * never shows progress.
     */
    val combinedSyncFlow: Flow<Boolean> = syncingState
        .combine(isSyncingFlow) { livedata, sync -> livedata || sync }
        .distinctUntilChanged()
        .debounce(700L)


    /**
     * Runs on every attach, so these flags are reread each time; debugFlag lives in the companion,
     * so it reflects setDebugCrypto calls from any instance.
     */
    override fun attachView(view: HostSecurityView?) {
        super.attachView(view)
        // Same key that setWelcomeScreenFlag writes; a missing key reads as false.
        val isIdentityVisible = TermiusStorage.getInstance().insensitiveKeyValueRepository.getBoolean(WelcomeScreenPresenter.screenName, false)
        viewState.setIdentityVisible(isIdentityVisible)
        viewState.setPasswordVisible(storageHelper.isIntroductoryOfferFlowNeeded())
        viewState.setKeyVisible(debugFlag)
    }

    /**
     * Runs once per presenter; every missing key reads as false, so a fresh install shows every
     * toggle off.
     */
    override fun onFirstViewAttach() {
        viewState.clearHostList()
        viewState.showErrorCode(TermiusStorage.getInstance().lastErrorCode)
        // False both when the key is absent and when false was stored; setWasDataShared relies on
        // that.
        val dataShared = insensitiveRepository.getBoolean(WAS_DATA_SHARED_KEY, false)
        viewState.setInteractiveEnabled(insensitiveRepository.getBoolean(SAVE_VISIBLE, false))
        viewState.setSaveEnabled(dataShared)
        viewState.setProgressEnabled(TermiusStorage.getInstance().isSyncEnabled)
        viewState.setFingerprintVisible(insensitiveStorageWrapper.isShown())
    }

    /**
     * Only hides the retry button.
     */
    fun refreshPanel() {
        presenterScope.launch {
            viewState.hideRetryButton()
        }
    }

    /**
     * Only asks the view to refresh its host list.
     */
    fun showRateUsDialog() {
        presenterScope.launch {
            viewState.refreshHostList()
        }
    }

    fun clearAppConfig() {
        presenterScope.launch {
            QuaviRiaManager().clearData()
        }
    }

    /**
     * Persists under SAVE_VISIBLE, the key onFirstViewAttach reads, then mirrors the value on the
     * view.
     */
    fun setShowRateUsHostsItem(show: Boolean) {
        presenterScope.launch {
            // The core-ktx edit applies rather than commits by default, so the in-memory value
            // changes at once and the disk write follows.
            insensitiveRepository.edit {
                putBoolean(SAVE_VISIBLE, show)
            }
            viewState.setInteractiveEnabled(show)
        }
    }

    /**
     * The snackbar shows only after clear returns, back on the presenter's dispatcher.
     */
    fun dismissDialog() {
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                adapterHolder.clear()
            }
            HostSecurityView.SnackbarDefaults.showInfoSnackbarDefault(viewState, null, 1, null)
        }
    }

    /**
     * Shows the same snackbar as dismissDialog without clearing anything.
     */
    fun hideDialog() {
        presenterScope.launch {
            HostSecurityView.SnackbarDefaults.showInfoSnackbarDefault(viewState, null, 1, null)
        }
    }

    fun hideProgress() {
        presenterScope.launch {
            viewState.hideKeyWarning()
        }
    }

    fun showDebugDialog() {
        presenterScope.launch {
            viewState.showRetryButton()
        }
    }

    fun showProgress() {
        presenterScope.launch {
            viewState.showKeyWarning()
        }
    }

    /**
     * Each call starts another collector; collection never completes on its own, so it stops only
     * when presenterScope is cancelled.
     */
    fun launchSyncDebugJob() {
        presenterScope.launch { syncDebugJob() }
    }

    /** Follows the sync while the presenter lives: progress shows while it runs. */
    private suspend fun syncDebugJob() {
        combinedSyncFlow.collect { if (it) showProgress() else hideProgress() }
    }

    /**
     * Returns early when the stored state already matches; true calls setStarterPlan, false clears
     * the store. The view is not updated here.
     */
    fun toggleSyncSetting(newState: Boolean) {
        presenterScope.launch {
            if (newState == insensitiveStorageWrapper.isShown()) return@launch

            when (newState) {
                true -> {
                    insensitiveStorageWrapper.setStarterPlan()
                }
                else -> {
                    insensitiveStorageWrapper.clear()
                }
            }
        }
    }

    /**
     * Writes and updates the view only when the value actually changes.
     */
    fun updateSyncEnabled(newValue: Boolean) {
        presenterScope.launch {
            if (newValue != TermiusStorage.getInstance().isSyncEnabled) {
                TermiusStorage.getInstance().isSyncEnabled = newValue
                viewState.setProgressEnabled(newValue)
            }
        }
    }

    /**
     * Read back only on the next attachView, so the password toggle's visibility changes after
     * reattach.
     */
    fun setStorageFlag(flag: Boolean) {
        presenterScope.launch {
            storageHelper.setIntroductoryOfferFlowNeeded(flag)
        }
    }

    fun setWelcomeScreenFlag(flag: Boolean) {
        presenterScope.launch {
            val repo = TermiusStorage.getInstance().insensitiveKeyValueRepository
            repo.edit {
                putBoolean(WelcomeScreenPresenter.screenName, flag)
            }
        }
    }

    /**
     * Changes the companion flag, shared by all instances and not persisted; the key's visibility
     * follows on the next attachView.
     */
    fun setDebugCrypto(flag: Boolean) {
        presenterScope.launch {
            updateDebugFlag(flag)
        }
    }

    /**
     * True is always written, but false only when the key exists, so false never creates the key:
     * absent key with shouldSave false writes nothing, and reads still give false by default.
     */
    fun setWasDataShared(shouldSave: Boolean) {
        presenterScope.launch {
            if (shouldSave || insensitiveRepository.contains(WAS_DATA_SHARED_KEY))
                insensitiveRepository.edit {
                    putBoolean(WAS_DATA_SHARED_KEY, shouldSave)
                }
        }
    }

    /**
     * Removing the key makes later reads fall back to false, matching the disabled save toggle.
     */
    fun removeWasDataSharedPref() {
        presenterScope.launch {
            insensitiveRepository.edit {
                remove(WAS_DATA_SHARED_KEY)
            }
            viewState.setSaveEnabled(false)
        }
    }


    /**
     * Removes the bulk-sync timestamp stored under that literal key, then hides the retry button.
     */
    fun clearBulkSyncTime() {
        presenterScope.launch {
            val preferences = TermiusStorage.getInstance().insensitiveKeyValueRepository
            preferences.edit {
                remove("Last Synced Time for bulk")
            }
            viewState.hideRetryButton()
        }
    }

    fun clearAppState() {
        presenterScope.launch {
            TermiusApplication.clearAppState()
        }
    }

    fun requestTeamMembers() {
        presenterScope.launch {
            syncServiceHelper.requestTeamMembersList(true)
        }
    }

    fun resetAllViews() {
        presenterScope.launch {
            viewState.showEmptyState()
        }
    }

    fun resetViewState() {
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                adapterHolder.reset()
            }
            viewState.hideRetryButton()
        }
    }

    /**
     * Order matters: syncingState goes true first so combinedSyncFlow reports progress during the
     * clears, both repositories are emptied before the full sync, and false is emitted last. If
     * any of the three calls throws, the false emit is skipped and syncingState stays true.
     */
    fun startFullSyncCoroutine() {
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                syncingState.emit(true)
                syncStatusRepository.clearAll()
                syncSettings.clearInteractions()
                syncServiceHelper.startFullSync()
                syncingState.emit(false)
            }
        }
    }

    /**
     * Differs from reloadDataNonForced only in the argument passed to reloadAllData.
     */
    fun reloadDataForced() {
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                syncServiceHelper.reloadAllData(true)
            }
        }
    }

    fun reloadDataNonForced() {
        presenterScope.launch {
            withContext(Dispatchers.IO) {
                syncServiceHelper.reloadAllData(false)
            }
        }
    }

    /**
     * There is one method per sync mode so each can be bound to its own control.
     */
    fun selectSyncModeZero() {
        presenterScope.launch {
            TermiusStorage.getInstance().setSyncMode(AppStorage.SYNC_MODE_OFF)
        }
    }

    fun selectSyncModeOne() {
        presenterScope.launch {
            TermiusStorage.getInstance().setSyncMode(AppStorage.SYNC_MODE_ON)
        }
    }

    fun selectSyncModeTwo() {
        presenterScope.launch {
            TermiusStorage.getInstance().setSyncMode(AppStorage.SYNC_MODE_OFFLINE)
        }
    }

    /**
     * Builds one cipher from stored keys, runs all round trips through it, disposes it, then logs
     * and shows the elapsed milliseconds, which include the switch to Dispatchers.Default.
     */
    fun runCryptoInit() {
        presenterScope.launch {
            val time = measureTimeMillis {
                withContext(Dispatchers.Default) {
                    // AesKeys receives the salt as the stored string, while AesEncryptionParams
                    // below receives it Base64-decoded with NO_WRAP.
                    val aesKeys = AesKeys(
                            TermiusStorage.getInstance().iv, TermiusStorage.getInstance().salt, TermiusStorage.getInstance().nonce
                    )
                    val aesParams = AesEncryptionParams(
                            TermiusStorage.getInstance().encryptionKeySyncSafely,
                            TermiusStorage.getInstance().hMacKeySyncSafely,
                            Base64.decode(TermiusStorage.getInstance().salt, Base64.NO_WRAP),
                            Base64.decode(TermiusStorage.getInstance().hmacSalt, Base64.NO_WRAP),
                            AesCipher.Factory()
                    )
                    val aesCipher = AesCipher(
                            true, aesKeys, aesParams
                    )
                    Timber.d("debugCrypto: ensure initialized ${aesCipher.isInitialized}")
                    // 0..10000 is inclusive, giving 10001 iterations, the same count as
                    // repeat(10001) in runCryptoBenchmark, so the two timings differ by the cost
                    // of building and disposing a cipher each time.
                    for (i in 0..10000) {
                        val testString = "test$i"
                        // The decrypted value is discarded; nothing compares it with testString,
                        // so only time is measured.
                        aesCipher.decryptValue(aesCipher.encryptValue(testString))
                    }
                    aesCipher.dispose()
                }
            }
            Timber.d("debugCrypto: time $time")
            viewState.showInfoSnackbar("time $time")
        }
    }

    /**
     * Builds, uses and disposes a fresh cipher on every iteration, so the total includes key and
     * parameter setup 10001 times.
     */
    fun runCryptoBenchmark() {
        presenterScope.launch {
            val time = measureTimeMillis {
                withContext(Dispatchers.Default) {
                    Timber.d("debugCrypto: start")
                    // i runs from 0 to 10000, giving the same test strings as runCryptoInit.
                    repeat(10001) { i ->
                        val aesKeys = AesKeys(
                                TermiusStorage.getInstance().iv, TermiusStorage.getInstance().salt, TermiusStorage.getInstance().nonce
                        )
                        val aesParams = AesEncryptionParams(
                                TermiusStorage.getInstance().encryptionKeySyncSafely,
                                TermiusStorage.getInstance().hMacKeySyncSafely,
                                Base64.decode(TermiusStorage.getInstance().salt, Base64.NO_WRAP),
                                Base64.decode(TermiusStorage.getInstance().hmacSalt, Base64.NO_WRAP),
                                AesCipher.Factory()
                        )
                        val aesCipher = AesCipher(
                                true, aesKeys, aesParams
                        )
                        val testString = "test$i"
                        aesCipher.decryptValue(aesCipher.encryptValue(testString))
                        // Each cipher is disposed before the next iteration builds another.
                        aesCipher.dispose()
                    }
                }
            }
            Timber.d("debugCrypto: time $time")
            viewState.showInfoSnackbar("time $time")
        }
    }

    companion object {
        /**
         * Process-wide and not persisted: a new process starts with false.
         */
        private var debugFlag: Boolean = false
        private const val WAS_DATA_SHARED_KEY = "was_data_shared"
        private const val SAVE_VISIBLE = "show_rate_us_hosts_item"

        /**
         * Called from setDebugCrypto; public, so other code can set the flag without a presenter.
         */
        fun updateDebugFlag(isEnabled: Boolean) {
            debugFlag = isEnabled
        }
    }

    /**
     * Declared after all property initializers, so it runs last; passes 22 adapters, first the 11
     * API adapters and then the 11 DB adapters in the same entity order.
     */
    init {
        val serviceContainer = ServiceContainer.getInstance()
        adapterHolder = AdapterHolder(
            serviceContainer.groupApiAdapter,
            serviceContainer.hostsApiAdapter,
            serviceContainer.sshConfigApiAdapter,
            serviceContainer.telnetConfigApiAdapter,
            serviceContainer.identityApiAdapter,
            serviceContainer.sshKeyApiAdapter,
            serviceContainer.sshConfigIdentityApiAdapter,
            serviceContainer.sharedSshConfigIdentityApiAdapter,
            serviceContainer.telnetConfigIdentityApiAdapter,
            serviceContainer.sharedTelnetConfigIdentityApiAdapter,
            serviceContainer.proxyApiAdapter,
            serviceContainer.groupDBAdapter,
            serviceContainer.hostDBAdapter,
            serviceContainer.sshConfigDBAdapter,
            serviceContainer.telnetConfigDBAdapter,
            serviceContainer.identityDBAdapter,
            serviceContainer.sshKeyDBAdapter,
            serviceContainer.sshConfigIdentityDBAdapter,
            serviceContainer.sharedSshConfigIdentityDBAdapter,
            serviceContainer.telnetConfigIdentityDBAdapter,
            serviceContainer.sharedTelnetConfigIdentityDBAdapter,
            serviceContainer.proxyDBAdapter
        )
    }
}
