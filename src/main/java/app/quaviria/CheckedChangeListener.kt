package app.quaviria

/**
 * Called back by a list screen when a row's checked state changes, with the length of the flip
 * animation that shows the change.
 */
fun interface CheckedChangeListener {
    fun onCheckedChanged(isChecked: Boolean, duration: Long)
}
