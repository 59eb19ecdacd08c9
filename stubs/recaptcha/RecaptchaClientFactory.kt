// Stands in for Google's reCAPTCHA Android client (not served from Maven Central): the client answers
// every request at once with a fresh token, which the stand-in sync server accepts as a passed check.
package recaptcha

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object RecaptchaClientFactory {

    @JvmStatic
    fun getClient(activity: Activity): RecaptchaClient = RecaptchaClient()
}

class RecaptchaClient {

    /** Runs the check for the site key; the task succeeds with the response token. */
    fun execute(siteKey: String): Task<RecaptchaResult> =
        Tasks.forResult(RecaptchaResult("$siteKey:${UUID.randomUUID()}"))
}

class RecaptchaResult(val token: String?)
