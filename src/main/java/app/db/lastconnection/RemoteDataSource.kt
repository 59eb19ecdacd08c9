/*
 * Declares suspend operations to store, look up and list key entities, with a default upsert built
 * from them.
 */
package app.db.lastconnection

interface RemoteDataSource {
    suspend fun insert(entity: KeyEntity)
    suspend fun updateTimestamp(key: String, timestamp: Long)
    suspend fun loadAll(): List<KeyEntity>

    /**
     * An entity already stored under the same key keeps all of its fields except the timestamp.
     */
    suspend fun upsert(entity: KeyEntity) {
        val existing = findByKey(entity.key)
        if (existing == null) {
            insert(entity)
        } else {
            updateTimestamp(entity.key, entity.timestamp)
        }
    }

    suspend fun findByName(name: String): KeyEntity?
    suspend fun findByKey(key: String): KeyEntity?
}
