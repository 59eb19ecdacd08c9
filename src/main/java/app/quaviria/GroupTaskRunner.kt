package app.quaviria

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs the sharing work off the main thread, one task after another in the order given. */
class GroupTaskRunner(private val executor: Executor = Executors.newSingleThreadExecutor()) {

    fun execute(task: () -> Unit) {
        executor.execute(task)
    }

    /** A task over a set of items; with no items there is nothing to do. */
    fun executeBulk(ids: Array<Long>, task: () -> Unit) {
        if (ids.isNotEmpty()) {
            execute(task)
        }
    }
}
