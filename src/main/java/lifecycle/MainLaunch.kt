package lifecycle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Posts the block to the main thread in the owner's lifecycle scope: it runs after the current
 * main-thread work (a text edit, a click) is done, and is cancelled when the owner is destroyed.
 */
fun LifecycleOwner.launchMain(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(Dispatchers.Main, block = block)

/**
 * Runs the block on the main thread in the owner's lifecycle scope, at once when already on the
 * main thread (up to its first suspension).
 */
fun LifecycleOwner.launchMainImmediate(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(Dispatchers.Main.immediate, block = block)
