/*
 * Waits timeMillis in total, then resumes any continuation of the Resumer with a
 * TimeoutCancellation.
 */
package app.pointer

import kotlinx.coroutines.delay
import kotlin.coroutines.resumeWithException

internal suspend fun Resumer.DelayedResumeContinuation(timeMillis: Long) {
    delay(timeMillis - 1)
    delay(1)
    this.getContinuation()?.resumeWithException(TimeoutCancellation(timeMillis))
}
