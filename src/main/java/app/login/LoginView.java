package app.login;

import io.grpc.Status;

/**
 * What a login stream presenter shows whatever the stream is for: the server's error message, the
 * errors it has no message for, and a stream that failed on the way.
 */
public interface LoginView {
    void showError(String msg);

    void showGenericError();

    void showUnknownError();

    void showUnrecognizedError(String msg);

    /** The server's error code and message, for the log. */
    void logSignUpError(String code, String msg);

    /** The stream failed without an error answer of the server (network, server down). */
    void showFailure(Status status);
}
