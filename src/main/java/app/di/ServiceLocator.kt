package app.di

import app.hostmenu.LiveSharedPreferences
import com.server.auditor.ssh.client.app.TermiusStorage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json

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

    /** For Java callers written as `ServiceLocator.Companion.getJson()`. */
    object Companion {
        @JvmStatic
        fun getJson(): Json = ServiceLocator.json
    }
}
