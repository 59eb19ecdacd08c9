package app.di

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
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

    /** For Java callers written as `ServiceLocator.Companion.getJson()`. */
    object Companion {
        @JvmStatic
        fun getJson(): Json = ServiceLocator.json
    }
}
