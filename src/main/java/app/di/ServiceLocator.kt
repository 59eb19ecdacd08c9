package app.di

import android.content.ClipboardManager
import android.content.Context
import app.accounts.NotificationActionStore
import app.accounts.UpdateInfoStore
import app.biometric.LogoutInteractor
import app.biometric.LogoutManager
import app.cache.KeyStorageRepository
import app.logging.ErrorLogger
import app.sync2.HostsAdapter
import app.sync2.LogoutServiceWatchRepository
import app.device.MobileDeviceProvider
import app.hostmenu.LiveSharedPreferences
import app.keystore.KeyValueStorage
import app.lock.TouchIdPreference
import app.sync.AppApiKeyRepository
import app.sync2.AvatarCache
import app.sync2.EncryptionKeysRepository
import app.sync2.SyncStatusStore
import app.sync2.VaultSyncRemoteSource
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.billing.BillingManager
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.NotificationsInteractor
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.valmenex.termius.libtermius.wrappers.SessionLogAnalyticsInteractor
import app.connection.ConnectionFlowConfig
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.SessionsInteractor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import settings.SyncApiSettings
import soldezo.TeamMembersRepository

/**
 * The app's service hub: it builds the shared objects on first use and hands the same ones to
 * every caller. Callers reach it as `ServiceLocator`, `ServiceLocator.instance` and
 * `ServiceLocator.INSTANCE`; properties can be read by name or through their get- functions.
 */
object ServiceLocator {

    @JvmField
    val instance: ServiceLocator = this

    // JSON

    /** One Json format for the server's payloads and the stored values: unknown keys are skipped. */
    @get:JvmName("jsonValue")
    val json: Json by lazy {
        Json {
            ignoreUnknownKeys = true
        }
    }

    fun getJson(): Json = json

    val jsonSerializer: Json
        get() = json

    // Dispatchers

    @get:JvmName("ioDispatcherValue")
    val ioDispatcher: CoroutineDispatcher
        get() = Dispatchers.IO

    fun getIoDispatcher(): CoroutineDispatcher = ioDispatcher

    fun provideIoDispatcher(): CoroutineDispatcher = ioDispatcher

    val coroutineDispatcher: CoroutineDispatcher
        get() = ioDispatcher

    // Clipboard

    /** The system clipboard, which the key editors copy key text to and paste key text from. */
    @get:JvmName("helpInteractorValue")
    val helpInteractor: ClipboardManager
        get() = TermiusApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    fun getHelpInteractor(): ClipboardManager = helpInteractor

    /** Work that lives as long as the app: shared flows of stored values. */
    val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // Stored values

    private var liveAccountPreferences: LiveSharedPreferences? = null

    /**
     * The account's stored values (user type, plan, access objects), as flows of changes; one
     * object per preferences file of the running application.
     */
    @get:JvmName("keyStoreValue")
    val keyStore: LiveSharedPreferences
        get() = synchronized(this) {
            val preferences = TermiusStorage.getInstance().sharedPreferences()
            liveAccountPreferences?.takeIf { it.preferences === preferences }
                ?: LiveSharedPreferences(preferences, applicationScope).also { liveAccountPreferences = it }
        }

    fun getKeyStore(): LiveSharedPreferences = keyStore

    // Sync API

    private var syncApiClientFactoryCache: SyncRestApiClientFactory? = null
    private var syncApiClientFactoryAddress: String? = null

    /**
     * Clients of the sync API at the address the app's settings name (SyncApiSettings: a stored
     * address, else R.string.sync_api_base_url), signed with the stored API key of the user. The
     * same factory is handed out until the address changes.
     */
    @get:JvmName("syncApiClientFactoryValue")
    val syncApiClientFactory: SyncRestApiClientFactory
        @Synchronized get() {
            val address = SyncApiSettings(TermiusStorage.getInstance()).baseUrl
            syncApiClientFactoryCache?.takeIf { address == syncApiClientFactoryAddress }?.let { return it }
            val app = TermiusApplication.getInstance()
            return SyncRestApiClientFactory(
                address,
                app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode,
            ) { TermiusStorage.getInstance().apiKey }.also {
                syncApiClientFactoryCache = it
                syncApiClientFactoryAddress = address
            }
        }

    /** One object per sync API factory: built again once the address (and so the factory) changes. */
    private class PerSyncAddress<T : Any> {
        private var factory: SyncRestApiClientFactory? = null
        private lateinit var value: T

        @Synchronized
        fun get(create: (SyncRestApiClientFactory) -> T): T {
            val current = syncApiClientFactory
            if (current !== factory) {
                value = create(current)
                factory = current
            }
            return value
        }
    }

    fun getSyncApiClientFactory(): SyncRestApiClientFactory = syncApiClientFactory

    fun provideSyncRestApiClientFactory(): SyncRestApiClientFactory = syncApiClientFactory

    fun getSyncRestApiClientFactory(): SyncRestApiClientFactory = syncApiClientFactory

    /** The same sync API clients, for the callers that name them the compact ones. */
    @get:JvmName("compactSyncApiClientFactoryValue")
    val compactSyncApiClientFactory: SyncRestApiClientFactory
        get() = syncApiClientFactory

    fun getCompactSyncApiClientFactory(): SyncRestApiClientFactory = compactSyncApiClientFactory

    /** The signed-in user's sync API key in the app's storage. */
    @get:JvmName("appApiKeyRepositoryValue")
    val appApiKeyRepository: AppApiKeyRepository
        get() = AppApiKeyRepository(TermiusStorage.getInstance())

    fun getDatabaseStore(): AppApiKeyRepository = appApiKeyRepository

    /** This device's description for the sign-in and sync requests. */
    @get:JvmName("mobileDeviceStoreValue")
    val mobileDeviceStore: MobileDeviceProvider
        get() {
            val app = TermiusApplication.getInstance()
            return MobileDeviceProvider(MobileDeviceHelper(app), TermiusStorage.getInstance().keyValueStorage)
        }

    fun getMobileDeviceStore(): MobileDeviceProvider = mobileDeviceStore

    // Billing

    /** The store's billing service (a stand-in: nothing sold, nothing bought). */
    @get:JvmName("billingManagerValue")
    val billingManager: BillingManager by lazy { BillingManager() }

    fun getBillingManager(): BillingManager = billingManager
    // Sync state and the sync API's repositories

    /** The account's sync state (sync on, refresh from the server), over the current container's sync runner. */
    @get:JvmName("syncInfoStoreValue")
    val syncInfoStore: SyncStatusStore
        get() = SyncStatusStore(TermiusStorage.getInstance(), ServiceContainer.getInstance().getSyncServiceHelper())

    fun getSyncInfoStore(): SyncStatusStore = syncInfoStore

    @get:JvmName("syncStatusStoreValue")
    val syncStatusStore: SyncStatusStore
        get() = syncInfoStore

    fun getSyncStatusStore(): SyncStatusStore = syncStatusStore

    /** The account's stored state (signed in, Pro). */
    @get:JvmName("keyValueSyncStoreValue")
    val keyValueSyncStore: TermiusStorage
        get() = TermiusStorage.getInstance()

    fun getKeyValueSyncStore(): TermiusStorage = keyValueSyncStore

    /** The team's members on the sync server. */
    @get:JvmName("secureStoreValue")
    val secureStore: TeamMembersRepository
        get() = secureStoreHolder.get { TeamMembersRepository(it, ioDispatcher) }
    private val secureStoreHolder = PerSyncAddress<TeamMembersRepository>()

    fun getSecureStore(): TeamMembersRepository = secureStore

    /** The user's vaults on the sync server. */
    @get:JvmName("syncCredentialsValue")
    val syncCredentials: VaultSyncRemoteSource
        get() = syncCredentialsHolder.get { VaultSyncRemoteSource(it, ioDispatcher) }
    private val syncCredentialsHolder = PerSyncAddress<VaultSyncRemoteSource>()

    fun getSyncCredentials(): VaultSyncRemoteSource = syncCredentials

    /** The user's vault encryption keys on the sync server. */
    @get:JvmName("syncHostRepositoryValue")
    val syncHostRepository: EncryptionKeysRepository
        get() = syncHostRepositoryHolder.get { EncryptionKeysRepository(it, ioDispatcher) }
    private val syncHostRepositoryHolder = PerSyncAddress<EncryptionKeysRepository>()

    fun getSyncHostRepository(): EncryptionKeysRepository = syncHostRepository

    // In-app notifications

    /** The user's in-app notifications on the sync server, one page for the whole app. */
    @get:JvmName("notificationsInteractorValue")
    val notificationsInteractor: NotificationsInteractor
        get() = notificationsInteractorHolder.get { NotificationsInteractor(it, applicationScope, ioDispatcher) }
    private val notificationsInteractorHolder = PerSyncAddress<NotificationsInteractor>()

    fun getNotificationsInteractor(): NotificationsInteractor = notificationsInteractor

    /** The notification action ids marked as forced. */
    @get:JvmName("notificationActionStoreValue")
    val notificationActionStore: NotificationActionStore
        get() = NotificationActionStore(TermiusStorage.getInstance().insensitiveKeyValueRepository, json)

    fun getNotificationActionStore(): NotificationActionStore = notificationActionStore

    // App update

    /** Whether a newer app version is available (the update screen). */
    val appSettingsStore: UpdateInfoStore by lazy {
        UpdateInfoStore(TermiusStorage.getInstance().insensitiveKeyValueRepository)
    }
    // Team keys

    /** The secure storage that keeps this device's personal key pair and vault key. */
    val teamKeyStorage: KeyValueStorage
        get() = TermiusStorage.getInstance().secureStorage

    /** The account's stored values that name this device's personal public key. */
    val teamKeySource: KeyValueRepository
        get() = TermiusStorage.getInstance().keyValueRepository


    // App lock

    /** The stored biometric (touch id) unlock setting; with it on, no host shortcuts are published. */
    @get:JvmName("sessionLogStoreValue")
    val sessionLogStore: TouchIdPreference
        get() = TouchIdPreference(TermiusStorage.getInstance().keyValueStorage)

    fun getSessionLogStore(): TouchIdPreference = sessionLogStore


    // Sessions

    /** Reports connections that closed without a regular disconnect, with their log size. */
    val sessionLogAnalyticsInteractor: SessionLogAnalyticsInteractor by lazy {
        val preferences = TermiusApplication.getInstance().getSharedPreferences("session_log_sizes", Context.MODE_PRIVATE)
        SessionLogAnalyticsInteractor(ioDispatcher, KeyStorageRepository(preferences), sessionManager = SessionManager.getInstance())
    }

    /** The new-connection flow's settings and the request its screen shows. */
    @get:JvmName("connectionFlowConfigValue")
    val connectionFlowConfig: ConnectionFlowConfig by lazy { ConnectionFlowConfig() }

    fun getConnectionFlowConfig(): ConnectionFlowConfig = connectionFlowConfig

    /** Closes the open terminal sessions (the account wipe). */
    val sessionsInteractor: SessionsInteractor by lazy { SessionsInteractor(SessionManager.getInstance()) }

    // Account wipe

    /** The cached team avatars and notification attachments. */
    @get:JvmName("analyticsStoreValue")
    val analyticsStore: AvatarCache by lazy { AvatarCache() }

    fun getAnalyticsStore(): AvatarCache = analyticsStore

    /** The account's sync state, which the account wipe resets. */
    val syncStatusRepository: SyncStatusStore
        get() = syncInfoStore

    /** The sync runner; the account wipe stops its queued work. */
    val syncProcessor: SyncServiceHelper
        get() = ServiceContainer.getInstance().getSyncServiceHelper()

    // Logout

    /**
     * Signs the account out (ConfirmLogoutPresenter): the server's logout, then the local wipe.
     * Built on each call, so it uses the current application and sync API address.
     */
    val syncManager: LogoutInteractor
        get() {
            val storage = TermiusStorage.getInstance()
            val logoutManager = LogoutManager(
                LogoutServiceWatchRepository(storage),
                storage.insensitiveKeyValueRepository,
                HostsAdapter(syncApiClientFactory, ioDispatcher),
                ErrorLogger,
            )
            return LogoutInteractor(TermiusApplication.getInstance(), logoutManager, ioDispatcher)
        }

    /** For Java callers written as `ServiceLocator.Companion.getJson()`. */
    object Companion {
        @JvmStatic
        fun getJson(): Json = ServiceLocator.json
    }
}
