/*
 * Passes a cancellation cause, possibly null, on to the resumer.
 */
package app.pointer

internal class CancellationHandler(
    private val resumer: Resumer
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        resumer.onCancellation(cause)
    }
}
