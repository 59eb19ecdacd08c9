package app.coroutines

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the block on the main thread while the fragment's view exists (at once when already on
 * it); a call made when there is no view is dropped.
 */
fun Fragment.withViewContext(block: () -> Unit) {
    val owner = viewLifecycleOwnerLiveData.value ?: return
    owner.lifecycleScope.launch(Dispatchers.Main.immediate) { block() }
}
