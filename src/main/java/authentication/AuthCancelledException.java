package authentication;

/** The user closed a third-party sign-in before it finished. */
public class AuthCancelledException extends Exception {
    public AuthCancelledException(String message) {
        super(message);
    }
}
