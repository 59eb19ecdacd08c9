package extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs the block on the main thread in the screen's lifecycle scope; cancelled when it is destroyed. */
fun Fragment.launchInFragmentScope(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(block = block)
