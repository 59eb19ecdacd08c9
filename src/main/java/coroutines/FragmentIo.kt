package coroutines

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated
import kotlinx.coroutines.launch

/**
 * Runs the block on the main thread once the fragment is created (its presenter exists), so a
 * caller may hand values to a fragment it has not added yet.
 */
fun Fragment.io(block: () -> Unit) {
    val lifecycle = lifecycle
    lifecycleScope.launch { lifecycle.withCreated { block() } }
}
