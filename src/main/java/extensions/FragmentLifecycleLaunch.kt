package extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Runs the block on the main thread in the screen's lifecycle scope; cancelled when it is destroyed. */
fun Fragment.launchAndAttachToLifecycle(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch(block = block)
}

/** Runs the block on the main dispatcher for as long as the screen lives. */
fun Fragment.launchWithDispatcherMain(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch(Dispatchers.Main, block = block)
}
