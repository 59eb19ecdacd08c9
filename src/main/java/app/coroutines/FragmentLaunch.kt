package app.coroutines

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs the block in the fragment's lifecycle scope: on the main thread, at once up to its first
 * suspension, and cancelled when the fragment is destroyed.
 */
fun Fragment.launchFragmentAware(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(block = block)
