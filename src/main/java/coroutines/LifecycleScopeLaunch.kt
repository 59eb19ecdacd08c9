package coroutines

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs the block on the main thread in the fragment's lifecycle scope; it is cancelled when the
 * fragment is destroyed.
 */
fun Fragment.launchInLifecycleScope(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(block = block)

/** Shows a state on the fragment's views, on the main thread while the fragment lives. */
fun Fragment.launchUi(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(block = block)

/** Runs a one-off event (an error, a navigation) on the main thread while the fragment lives. */
fun Fragment.launchUiEvent(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(block = block)
