/*
 * Checks how GoogleSignInHelper maps a sign-in result intent to its callbacks. Each callback
 * appends a tagged string to calls, so one list assertion checks both which callbacks ran and
 * their order. result builds the intent from a status and an optional account and then drains the
 * main looper so posted callbacks run.
 */
package auth.googlesignin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleSignInHelperTest {

    private val calls = mutableListOf<String>()
    private val helper = GoogleSignInHelper(
        Robolectric.buildActivity(Activity::class.java).setup().get(),
        object : GoogleSignInHelper.SignInCallback {
            override fun onTokenReceived(token: String, email: String) { calls += "token $email" }
            override fun onError(errorMessage: String) { calls += "error $errorMessage" }
            override fun onMessage(message: String) { calls += "message $message" }
            override fun onAuthCancelled() { calls += "auth cancelled" }
            override fun onSignInCancelled() { calls += "sign-in cancelled" }
        },
    )

    private fun result(status: Int, account: GoogleSignInAccount? = null) {
        // The status and account travel as extras under the keys the helper reads.
        helper.handleSignInResult(Intent().putExtra("googleSignInStatus", Status(status)).putExtra("googleSignInAccount", account))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun googleAccountIsNotTakenWithoutFirebaseSignIn() {
        // A success status that carries an account still ends in the error callback.
        result(0, GoogleSignInAccount.createDefault())
        assertEquals(listOf("error Cannot use Google Sign-In"), calls)
    }

    @Test
    fun googleSignInStatusCodesReachTheirCallbacks() {
        // Three status codes in a row give, in order, the sign-in cancelled callback, the
        // in-progress message and the error.
        result(12501)
        result(12502)
        result(8)
        assertEquals(
            listOf("sign-in cancelled", "message Sign-in is already in progress!", "error Cannot use Google Sign-In"),
            calls,
        )
    }
}
