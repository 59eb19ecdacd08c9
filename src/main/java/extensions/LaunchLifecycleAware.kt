package extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs the block on the main thread once the screen is at least started; cancelled when it is destroyed. */
fun Fragment.launchLifecycleAware(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch {
        lifecycle.withStarted { }
        block()
    }
}
