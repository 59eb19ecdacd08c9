package coroutines

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Runs the view update at once on the main thread, and not after the fragment is destroyed. */
fun Fragment.launch(block: () -> Unit) {
    lifecycleScope.launch(Dispatchers.Main.immediate) { block() }
}
