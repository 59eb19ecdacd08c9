/*
 * Changes the account password through the change-password repository and, on success, replaces
 * the stored API key with one holding the returned token and salts. Each repository outcome maps
 * to the nested ChangePasswordResult, so callers get Success, Failed with a response code and
 * optional body, or ThrottlingError with a wait in seconds. The call blocks the calling thread
 * with runBlocking until the request finishes.
 */
package app.account

import app.sync.AppApiKeyRepository
import app.sync.ChangePasswordRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import kotlinx.coroutines.runBlocking

class ChangePasswordUseCase(
        private val changePasswordV3ApiRepository: ChangePasswordRepository,
        private val appApiKeyRepository: AppApiKeyRepository,
        private val termiusStorage: TermiusStorage) {

    fun changePassword(changePasswordModel: ChangePasswordModel): ChangePasswordResult {
        return runBlocking {
            when (val result = changePasswordV3ApiRepository.changePassword(changePasswordModel)) {
                is ChangePasswordRepository.ChangePasswordResult.Success -> {
                    // The username is kept from the existing key; with no stored key this returns
                    // Failed(0) before any key or storage flag is touched.
                    val oldApiKey = appApiKeyRepository.getApiKey() ?: return@runBlocking ChangePasswordResult.Failed(0)
                    val ak = ApiKey(oldApiKey.username, result.result.token, result.result.salt, result.result.hmacSalt)
                    appApiKeyRepository.saveApiKey(ak)
                    // Runs only after the new key is saved, so cached credentials are dropped once
                    // the replacement is stored.
                    termiusStorage.clearCachedCredentials()
                    termiusStorage.setPasswordChanged(true)
                    termiusStorage.setPendingPassword(null)

                    ChangePasswordResult.Success
                }
                is ChangePasswordRepository.ChangePasswordResult.Failed -> ChangePasswordResult.Failed(result.responseCode, result.errorBody)
                is ChangePasswordRepository.ChangePasswordResult.UnexpectedError -> ChangePasswordResult.Failed(0)
                is ChangePasswordRepository.ChangePasswordResult.ThrottlingError -> ChangePasswordResult.ThrottlingError(result.seconds)
            }
        }
    }

    sealed class ChangePasswordResult {
        data object Success : ChangePasswordResult()
        data class ThrottlingError(val seconds: Int) : ChangePasswordResult()
        data class Failed(val resultCode: Int, val errorBody: String? = null) : ChangePasswordResult()
    }

}
