/*
 * Drives a Google account sign-in through Firebase and hands the caller a Firebase ID token plus
 * the account email. The caller launches sign-in with the client from getSignInClient, then passes
 * the returned intent to handleSignInResult. That method extracts the Google account, exchanges
 * its ID token for a Firebase credential and signs in, then asks the signed-in Firebase user for
 * an ID token. Each asynchronous step has a completion listener for the success path and a failure
 * listener that sends the exception to handleSignInError, which maps it to one of the
 * SignInCallback methods. The callback and the FirebaseAuth instance are fixed at construction and
 * shared by every step.
 */
package auth.googlesignin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.server.auditor.ssh.client.R;

import authentication.AuthCancelledException;
import authentication.AuthFailedException;

import app.logging.ErrorLogger;

public final class GoogleSignInHelper {

    public static final Companion Companion = new Companion();

    private final Activity activity;
    private final SignInCallback callback;
    private final FirebaseAuth firebaseAuth;

    public GoogleSignInHelper(Activity activity, SignInCallback callback) {
        this.activity = activity;
        this.callback = callback;
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        this.firebaseAuth = firebaseAuth;
    }

    /**
     * getResult throws the ApiException of a failed sign-in, so failures land in the catch block
     * and are classified by handleSignInError rather than reported here.
     */
    public final void handleSignInResult(Intent intent) {
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                firebaseAuthWithGoogle(account);
            } else {
                callback.onError("Cannot use Google Sign-In");
            }
        } catch (Exception e) {
            handleSignInError(e);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // The account carries an ID token only because getSignInClient requests one with the web
        // client id; the second argument, an access token, is not needed for this credential.
        AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        final GoogleSignInHelper helper = this;
        // On a failed task both listeners run: onFirebaseSignIn ignores it because isSuccessful is
        // false, and only the failure listener reports the error, so the callback hears about it
        // once.
        firebaseAuth.signInWithCredential(firebaseCredential)
            .addOnCompleteListener(task ->
                 onFirebaseSignIn(helper, task))
            .addOnFailureListener(exception ->
                 onFirebaseFailure(helper, exception));
    }

    private static void onFirebaseSignIn(
        GoogleSignInHelper helper,
        Task task
    ) {
        // There is no else branch because failed tasks are reported by onFirebaseFailure.
        if (task.isSuccessful()) {
            FirebaseUser firebaseUser = helper.firebaseAuth.getCurrentUser();
            if (firebaseUser != null) {
                helper.fetchIdToken(firebaseUser);
            } else {
                helper.callback.onError("Cannot use Google Sign-In");
            }
        }
    }

    private static void onFirebaseFailure(
        GoogleSignInHelper helper,
        Exception e
    ) {
        helper.handleSignInError(e);
    }

    private void fetchIdToken(FirebaseUser user) {
        final GoogleSignInHelper helper = this;
        // Passing false reuses a cached token while it is still valid instead of forcing a
        // refresh.
        user.getIdToken(false)
            .addOnCompleteListener( task ->
                 onTokenResult(user, helper, task))
            .addOnFailureListener(exception ->
                 onTokenFailure(helper, exception));
    }

    private static void onTokenResult(
        FirebaseUser user,
        GoogleSignInHelper helper,
        Task currentTask
    ) {
        // As with sign-in, unsuccessful tasks are left to onTokenFailure to report.
        if (currentTask.isSuccessful()) {
            GetTokenResult result = (GetTokenResult) currentTask.getResult();
            if (result != null) {
                String token = result.getToken();
                String email = user.getEmail();
                // Both values are required together, so a missing email fails the whole sign-in
                // even when a token exists.
                if (token != null && email != null) {
                    helper.callback.onTokenReceived(token, email);
                } else {
                    helper.callback.onError("Unable to get token or email");
                }
            } else {
                helper.callback.onError("Unable to auth with firebase");
            }
        }
    }

    private static void onTokenFailure(
        GoogleSignInHelper helper,
        Exception e
    ) {
        helper.handleSignInError(e);
    }

    private void handleSignInError(Exception e) {
        if (e instanceof ApiException) {
            ApiException exception = (ApiException) e;
            int statusCode = exception.getStatusCode();
            // Status 12501 becomes a sign-in cancel, 12502 becomes a neutral message, and other
            // codes are logged and reported with a generic text; 12500 alone is logged and
            // reported with the library's own status string for that code.
            if (statusCode != 12500) {
                switch (statusCode) {
                    case 12501:
                        callback.onSignInCancelled();
                        break;
                    case 12502:
                        callback.onMessage("Sign-in is already in progress!");
                        break;
                    default:
                        ErrorLogger.INSTANCE.e(e);
                        callback.onError("Cannot use Google Sign-In");
                        break;
                }
            } else {
                ErrorLogger.INSTANCE.e(e);
                String statusCodeString = GoogleSignInStatusCodes.getStatusCodeString(exception.getStatusCode());
                callback.onError(statusCodeString);
            }
        } else if (e instanceof AuthCancelledException) {
            callback.onAuthCancelled();
        } else if (e instanceof AuthFailedException) {
            ErrorLogger.INSTANCE.e(e);
            callback.onError("Unable to auth with firebase");
        } else {
            ErrorLogger.INSTANCE.e(e);
            callback.onError("Cannot use Google Sign-In");
        }
    }

    public final GoogleSignInClient getSignInClient() {
        // Starts from the default sign-in options and requests an ID token for the web client id
        // resource plus the email, both of which the later steps read.
        GoogleSignInOptions.Builder googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        String string = activity.getString(R.string.default_web_client_id);
        GoogleSignInOptions signInOptions = googleSignInOptions.requestIdToken(string).requestEmail().build();
        return GoogleSignIn.getClient(activity, signInOptions);
    }

    /**
     * Signs out of Firebase only; the Google client returned by getSignInClient keeps its own
     * signed-in state.
     */
    public final void signOut() {
        firebaseAuth.signOut();
    }

    /**
     * onSignInCancelled follows a cancelled Google sign-in status, while onAuthCancelled follows
     * an AuthCancelledException; onMessage carries notices that are not errors.
     */
    public static interface SignInCallback {
        void onTokenReceived(String token, String email);
        void onError(String errorMessage);

        void onMessage(String message);

        void onAuthCancelled();

        void onSignInCancelled();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
