package account;

import errors.LoginErrorView;

import io.grpc.Status;

/**
 * What the login flow presenter reports: the two SRP stages' answers, then either the final
 * credentials or exactly one error.
 */
public interface LoginCallbacks extends LoginErrorView {
    void onInitialResponse(String publicKey, String salt, String identifier);

    void onFinalResponse(String proof, String profileToken, PersonalKeySetData personalKeySet,
                         String salt, String hmacSalt, String sessionSalt, BulkAccountData bulkAccount);

    void showErrorMessage(String message);

    void showGenericError();

    void showErrorCode(String code, String message);

    void showOtp(String message);

    void showThrottled();

    void showNotMigrated();

    void showUnrecognizedError(String message);

    void showLoginApproveRequired(String message);

    void showLoginBlocked(String message);

    void showInactiveTrial(String message);

    void showTeamSsoRequired(String message);

    void showTeamSsoUnavailable(String message);

    void showUnknownResponse();

    /** The stream failed without an error answer of the server (network, server down). */
    void showFailure(Status status);
}
