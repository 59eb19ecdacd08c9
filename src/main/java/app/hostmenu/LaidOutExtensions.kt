package app.hostmenu

import android.view.View
import androidx.core.view.doOnLayout

/** Runs the block once the view is laid out: at once when it already is, else after its next layout. */
fun View.runWhenLaidOut(block: () -> Unit) = doOnLayout { block() }
