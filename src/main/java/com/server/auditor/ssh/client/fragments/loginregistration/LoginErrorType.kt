package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Parcelable
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import kotlinx.parcelize.Parcelize

/**
 * A sign-in failure as one screen hands it to another (inside a [LoginErrorContainer]): one type
 * per failure the login interactor reports, with its message where the server sent one.
 */
sealed class LoginErrorType : Parcelable {
    @Parcelize
    data class AppIsOutDated(val message: String) : LoginErrorType()

    @Parcelize
    data class AuthIsBlocked(val seconds: Int?) : LoginErrorType()

    @Parcelize
    data object CannotInitializeClientSession : LoginErrorType()

    @Parcelize
    data object ClientNotAgreeServerPublicData : LoginErrorType()

    @Parcelize
    data class KeyGenerationFail(val message: String) : LoginErrorType()

    @Parcelize
    data class LoginError(val message: String) : LoginErrorType()

    @Parcelize
    data class LoginMinimalVersionError(val error: MinimalVersionErrorModel) : LoginErrorType()

    @Parcelize
    data object LoginFailed : LoginErrorType()

    @Parcelize
    data object NetworkError : LoginErrorType()

    @Parcelize
    data class UserScheduledToDelete(val message: String) : LoginErrorType()

    @Parcelize
    data class SignInInvalidCredentials(val message: String) : LoginErrorType()

    @Parcelize
    data object SignInUnexpectedError : LoginErrorType()

    @Parcelize
    data object TeamSSORequired : LoginErrorType()
}
