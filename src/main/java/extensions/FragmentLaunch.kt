package extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs the block on the main thread in the screen's lifecycle scope; cancelled when it is destroyed. */
fun Fragment.launch(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch(block = block)
}
