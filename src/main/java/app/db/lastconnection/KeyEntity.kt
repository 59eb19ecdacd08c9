package app.db.lastconnection

/** An entry of a [RemoteDataSource]: found by its key or its name, refreshed by timestamp. */
data class KeyEntity(
    val key: String,
    val name: String,
    val timestamp: Long,
)
