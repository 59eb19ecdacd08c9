/*
 * Scores a password with the zxcvbn estimator and returns its score plus non-blank English
 * warnings and suggestions. The bytes become a character buffer capped at 100 characters, which is
 * measured on the Default dispatcher before its backing array is wiped. An empty password, or any
 * failure during conversion or measuring, yields a default PasswordStrengthResult.
 */
package app.account

import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.models.PasswordStrengthResult
import java.nio.CharBuffer
import java.util.Locale
import app.sync.keys.BytesToTextUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import app.logging.ErrorLogger

class PasswordStrengthMeter {

    suspend fun evaluate(password: ByteArray, userInputs: List<String>): PasswordStrengthResult = coroutineScope {
        if (password.isEmpty())
            return@coroutineScope PasswordStrengthResult()

        val strength = measureStrength(password, userInputs)
            ?: return@coroutineScope PasswordStrengthResult()

        // The feedback holds a single warning string. Wrapping it in a list lets a blank warning
        // be dropped the same way as blank suggestions.
        val warnings = listOf(strength.feedback.getWarning(LOCALE))
            .filter(String::isNotBlank)
        val suggestions = strength.feedback.getSuggestions(LOCALE).filter(String::isNotBlank)

        PasswordStrengthResult(strength.score, warnings, suggestions)
    }

    private suspend fun measureStrength(password: ByteArray, userInputs: List<String>) = withContext(Dispatchers.Default) {
        try {
            val chars = password.toChars()
                ?: return@withContext null

            val strength = Zxcvbn()
                .measure(chars, userInputs)

            // This clears the whole backing array, which the truncated buffer shares, so
            // characters past the 100-character cap are wiped too.
            chars.array()
                .fill('\u0000')

            strength
        } catch (exception: NumberFormatException) {
            ErrorLogger.logException(exception)
            null
        } catch (exception: Exception) {
            ErrorLogger.logException(exception)
            null
        }
    }

    private fun ByteArray.toChars(): CharBuffer? {
        val sourceFormat = BytesToTextUtil.toBytes(String(this))

        val chars = try {
            CharBuffer.wrap(BytesToTextUtil.toChars(sourceFormat))
        } catch (exception: IndexOutOfBoundsException) {
            ErrorLogger.logException(exception)
            return null
        } finally {
            sourceFormat.fill(0)
        }

        return try {
            chars.truncate()
        } catch (exception: IndexOutOfBoundsException) {
            ErrorLogger.logException(exception)
            null
        }
    }

    /**
     * For example, a 150-character password is measured as its first 100 characters. The new
     * buffer wraps the same array rather than copying it.
     */
    private fun CharBuffer.truncate() = if (length > MAX_PASSWORD_LENGTH)
        CharBuffer.wrap(array(), 0, MAX_PASSWORD_LENGTH)
    else
        this

    private companion object {
        const val MAX_PASSWORD_LENGTH = 100
        val LOCALE: Locale = Locale.ENGLISH
    }
}
