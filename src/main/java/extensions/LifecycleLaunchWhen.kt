package extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.lifecycle.withStarted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs the block in the fragment's lifecycle scope once the fragment is at least started. */
fun Fragment.launchWhenStarted(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch {
        lifecycle.withStarted { }
        block()
    }
}

/** Runs the block in the fragment's lifecycle scope once the fragment is resumed. */
fun Fragment.launchWhenResumed(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch {
        lifecycle.withResumed { }
        block()
    }
}
