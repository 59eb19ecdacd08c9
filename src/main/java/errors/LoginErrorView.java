package errors;

/**
 * The login errors a view shows with its own wording (the login stream's error codes that carry
 * no retry of their own).
 */
public interface LoginErrorView {
    void showInvalidArgument();

    void showUnauthenticated(String message);

    void showDeletionScheduled(String message);

    void showAppOutdated(String message);

    void showInvalidProof(String message);

    void showInvalidPublicData();
}
