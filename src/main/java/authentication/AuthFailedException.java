package authentication;

/** A third-party sign-in finished without a usable account. */
public class AuthFailedException extends Exception {
    public AuthFailedException(String message) {
        super(message);
    }
}
