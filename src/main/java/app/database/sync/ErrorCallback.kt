package app.database.sync

/** Gets the failure of a background database task. */
fun interface ErrorCallback {
    fun onError(error: Throwable)
}
