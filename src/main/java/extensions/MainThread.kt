package extensions

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope

/** Runs view work of a screen on the main thread, while its view is there. */
fun Fragment.toMainThread(block: () -> Unit) {
    val run = { if (view != null) block() }
    if (Looper.myLooper() == Looper.getMainLooper()) run() else Handler(Looper.getMainLooper()).post(run)
}

/** Runs the block on the main thread once the screen is at least started; cancelled when it is destroyed. */
fun Fragment.launchOnStarted(block: suspend CoroutineScope.() -> Unit) = launchLifecycleAware(block)
