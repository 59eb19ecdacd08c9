package app.database.sync

/** Receives the id a save produced. */
fun interface ValueCallback {
    fun onValue(value: Long)
}
