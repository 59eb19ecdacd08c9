/*
 * Copies two settings, the terminal color scheme and the flag for syncing keys and passwords,
 * between the local key-value repository and the server. pushAppSettings reads local values and
 * uploads them; fetchAppSettingsCode downloads the server copy and writes it locally. Both return
 * an Int status, with 0 when TermiusStorage reports sync disabled, and both hold the calling
 * thread until the request finishes.
 */
package app.account

import androidx.core.content.edit
import app.di.KeyValueRepository
import app.sync.AppSettingsGetApi
import app.sync.AppSettingsGetApi.AppSettingsGetResult
import app.sync.AppSettingsPutApi
import app.sync.AppSettingsPutApi.AppSettingsPutResult
import app.terminal2.TerminalThemeManager
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter
import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import kotlinx.coroutines.runBlocking

class AppSettingsSynchronizer(
    private val termiusStorage: TermiusStorage,
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val appSettingsPutApiRepository: AppSettingsPutApi,
    private val appSettingsGetApiRepository: AppSettingsGetApi
) {

    /**
     * A missing scheme falls back to the default terminal scheme's name before conversion to the
     * API form, and a missing sync flag reads as true.
     */
    private fun readAppSettings(): AppSettings {
        val defaultColorScheme =
            TerminalThemeManager.getDefaultScheme().name
        val schemeName = VariablesConverter.deconvertToAPIColorScheme(
            insensitiveKeyValueRepository.getString(
                "color_scheme_settings",
                defaultColorScheme
            )
        )
        val synchronizeKey =
            insensitiveKeyValueRepository.getBoolean(
                "use_sync_keys_and_passwords",
                true
            )
        return AppSettings(schemeName, synchronizeKey)
    }

    /**
     * The scheme is converted back to its client name so that readAppSettings can read it again,
     * and both keys are written in one edit block.
     */
    private fun storeAppSettings(appSettings: AppSettings) {
        insensitiveKeyValueRepository.edit {
            putString(
                "color_scheme_settings",
                VariablesConverter.convertToClientColorScheme(appSettings.colorScheme)
            )
            putBoolean(
                "use_sync_keys_and_passwords",
                appSettings.synchronizeKey
            )
        }
    }

    fun fetchAppSettingsCode(): Int {
        if (!termiusStorage.isSyncEnabled()) {
            return 0
        }
        return runBlocking {
            var result = 0
            when (val appSettingsGetResult =
                appSettingsGetApiRepository.getAppSettings()) {
                is AppSettingsGetResult.AppSettingsGetSuccess -> {
                    storeAppSettings(appSettingsGetResult.settings)
                    // Success yields a fixed 200, not a server status. Storing happens first, so a
                    // 200 means the local values were already overwritten.
                    result = 200
                }
                is AppSettingsGetResult.AppSettingsGetError -> {
                    result = appSettingsGetResult.statusCode
                }
            }
            result
        }
    }

    fun pushAppSettings(): Int {
        if (!termiusStorage.isSyncEnabled()) {
            return 0
        }
        val appSettings = readAppSettings()
        return runBlocking {
            var result = 0
            when (val appSettingsPutResult =
                appSettingsPutApiRepository.putAppSettings(appSettings)) {
                is AppSettingsPutResult.AppSettingsPutSuccess -> {
                    // Both outcomes pass the server's status code through unchanged, so callers
                    // can only tell success from failure by its value.
                    result = appSettingsPutResult.statusCode
                }
                is AppSettingsPutResult.AppSettingsPutError -> {
                    result = appSettingsPutResult.statusCode
                }
            }
            result
        }
    }
}
