/*
 * Checks credential rules in order of cost: email and password validators and the strength meter
 * run locally, while the breach checker queries SyncServer's breach endpoint and is checked again
 * after the server stops.
 */
package signin

import app.account.PasswordBreachChecker
import app.account.PasswordBreachChecker.BreachCheckResult
import app.account.PasswordStrengthMeter
import app.accounts.EmailValidator
import app.accounts.PasswordValidator
import app.analytics.AvoAnalytics
import app.sync2.BreachCheckRepository
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.PasswordStrengthResult
import com.server.auditor.ssh.client.synchronization.retrofit.PasswordBreachApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class CredentialChecksTest {

    @Test
    fun emailAndPasswordFieldsAreCheckedBeforeAnyRequest() {
        val email = EmailValidator()
        // Whitespace only counts as an empty field, not as a malformed email.
        assertEquals(HelpItem.StringRes(R.string.required_field), email.validate("  ").helpItem)
        assertEquals(HelpItem.StringRes(R.string.error_enter_valid_email), email.validate("ada@").helpItem)
        assertTrue(email.validate("ada@example.com").isValid)
        assertEquals(HelpItem.StringRes(R.string.error_empty_password), PasswordValidator().validate(ByteArray(0)).helpItem)
        assertTrue(PasswordValidator().validate("x".toByteArray()).isValid)
    }

    @Test
    fun passwordStrengthIsScoredWithAdvice() = runBlocking {
        val meter = PasswordStrengthMeter()
        val weak = meter.evaluate("password1".toByteArray(), emptyList())
        // Only an upper bound is asserted for the weak password, plus at least one warning.
        assertTrue(weak.score < 2 && weak.warnings.isNotEmpty())
        assertEquals(4, meter.evaluate("correct-Horse-battery-staple-93".toByteArray(), emptyList()).score)
        // An empty password yields the default PasswordStrengthResult.
        assertEquals(PasswordStrengthResult(), meter.evaluate(ByteArray(0), emptyList()))
    }

    @Test
    fun newPasswordIsLookedUpInTheBreachListByHashPrefix() = runBlocking {
        // The breach API lives under the "breach/" path of the server's base URL.
        val server = SyncServer().apply { start(0); addBreachedPassword("hunter2") }
        val checker = PasswordBreachChecker(
            BreachCheckRepository(PasswordBreachApiClientFactory(server.baseUrl() + "breach/"), Dispatchers.IO),
            AvoAnalytics.getInstance(),
        )
        assertEquals(BreachCheckResult.Breached, checker.checkBreached("hunter2".toByteArray()))
        assertEquals(BreachCheckResult.Clean, checker.checkBreached("hunter3".toByteArray()))
        // An empty password gives Skipped rather than Clean or Breached.
        assertEquals(BreachCheckResult.Skipped, checker.checkBreached(ByteArray(0)))
        server.stop()
        // With the server stopped the same breached password yields Unavailable, so a failed
        // lookup surfaces as a result and not as an exception.
        assertEquals(BreachCheckResult.Unavailable, checker.checkBreached("hunter2".toByteArray()))
    }
}
