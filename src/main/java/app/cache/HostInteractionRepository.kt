package app.cache

import app.db.lastconnection.HostInteractionDao
import app.db.lastconnection.HostInteractionEntity
import com.server.auditor.ssh.client.room.AppDatabase
import core.DatabaseManager

/**
 * When each host (by its remote id) was last used, kept in the Room database.
 */
class HostInteractionRepository(private val hostInteractionDao: HostInteractionDao) {

    suspend fun getInteractions(remoteHostId: Long): HostInteractionEntity? {
        return hostInteractionDao.getByRemoteHostId(remoteHostId)
    }

    suspend fun clearInteractions() {
        hostInteractionDao.deleteAll()
    }

    companion object {
        @Volatile
        private var instance: HostInteractionRepository? = null

        fun getInstance(): HostInteractionRepository {
            return instance ?: synchronized(this) {
                instance ?: HostInteractionRepository(
                    AppDatabase.getInstance(DatabaseManager.getInstance().context).hostInteractionDao()
                ).also { instance = it }
            }
        }
    }
}
