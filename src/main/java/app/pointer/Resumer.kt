package app.pointer

import kotlin.coroutines.Continuation

/** A suspended wait for pointer events: the continuation it holds, and what to do when cancelled. */
internal interface Resumer {

    /** The waiting continuation, or null when nothing waits. */
    fun getContinuation(): Continuation<Any?>?

    fun onCancellation(cause: Throwable?)
}

/** The wait for pointer events took longer than [timeMillis]. */
internal class TimeoutCancellation(val timeMillis: Long) :
    kotlinx.coroutines.CancellationException("Timed out waiting for $timeMillis ms")
