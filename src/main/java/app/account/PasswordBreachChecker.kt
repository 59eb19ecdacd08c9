/*
 * Checks whether a password appears in a breach list without sending it whole. The password is
 * hashed with SHA-1, and only a leading part of the hash text goes to the breach repository. The
 * remaining part is compared locally against the suffixes the repository returns. Analytics
 * records a yes or no answer only when the repository returns a Found list, and every other
 * outcome passes through as Skipped or Unavailable.
 */
package app.account

import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract.BreachAnswer
import app.sync2.BreachCheckRepository
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import app.sync.keys.BytesToTextUtil
import kotlinx.coroutines.coroutineScope
import app.logging.ErrorLogger

class PasswordBreachChecker(
    private val passwordBreachCheckRepository: BreachCheckRepository,
    private val avoAnalytics: AvoAnalytics
) {

    suspend fun checkBreached(password: ByteArray): BreachCheckResult = coroutineScope {
        // An empty password or a hashing failure yields null, which ends the check as Skipped
        // without calling the repository.
        val hashedPassword = password.sha1Hex() ?: return@coroutineScope BreachCheckResult.Skipped

        // HASH_PREFIX_LENGTH is 8, so 8 - 3 = 5: characters 0 to 4 form the prefix sent out, and
        // character 5 onward is the suffix compared below.
        val splitPrefix = hashedPassword.substring(0, HASH_PREFIX_LENGTH - 3)
        when (val breachResult = passwordBreachCheckRepository.checkPrefix(splitPrefix)) {
            is BreachCheckRepository.BreachCheckResult.Found -> {
                val splitSuffix = hashedPassword.substring(HASH_PREFIX_LENGTH - 3)

                // This is an exact string match against each returned suffix, so the letter case
                // of the hash text must agree with the repository's.
                if (breachResult.suffixes.indexOf(splitSuffix) != -1) {
                    avoAnalytics.logBreachAnswer(BreachAnswer.YES)
                    BreachCheckResult.Breached
                } else {
                    avoAnalytics.logBreachAnswer(BreachAnswer.NO)
                    BreachCheckResult.Clean
                }
            }
            is BreachCheckRepository.BreachCheckResult.Failure -> {
                ErrorLogger.logException(breachResult.exception)
                BreachCheckResult.Skipped
            }
            BreachCheckRepository.BreachCheckResult.Skipped -> BreachCheckResult.Skipped
            BreachCheckRepository.BreachCheckResult.Unavailable -> BreachCheckResult.Unavailable
        }
    }

    private fun ByteArray.sha1Hex(): String? {
        if (isEmpty()) return null

        val sourceFormat = BytesToTextUtil.toBytes(String(this))

        val hashedPasswordBytes = try {
            val messageDigest = MessageDigest.getInstance("SHA1")
            val digest = messageDigest.digest(sourceFormat)
            messageDigest.reset()

            digest
        } catch (exception: NoSuchAlgorithmException) {
            ErrorLogger.logException(exception)
            return null
        } catch (exception: NullPointerException) {
            ErrorLogger.logException(exception)
            return null
        } finally {
            // The intermediate bytes are zeroed even when hashing throws. The digest bytes are
            // zeroed right after they are converted to text.
            sourceFormat.fill(0)
        }

        val result = BytesToTextUtil.toText(hashedPasswordBytes)
        hashedPasswordBytes.fill(0)

        return result
    }

    sealed class BreachCheckResult {
        object Breached : BreachCheckResult()
        object Clean : BreachCheckResult()
        object Skipped : BreachCheckResult()
        object Unavailable : BreachCheckResult()
    }

    private companion object {
        const val HASH_PREFIX_LENGTH = 8
    }
}
