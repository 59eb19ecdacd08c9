package app.cache

import app.db.lastconnection.HostInteractionDao
import app.db.lastconnection.HostInteractionEntity
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.room.AppDatabase

/**
 * When each host (by its remote id) was last used, kept in the Room database.
 */
class HostInteractionRepository(private val hostInteractionDao: HostInteractionDao) {

    suspend fun getInteractions(remoteHostId: Long): HostInteractionEntity? {
        return hostInteractionDao.getByRemoteHostId(remoteHostId)
    }

    suspend fun saveInteraction(interaction: HostInteractionEntity) {
        hostInteractionDao.upsert(interaction)
    }

    suspend fun clearInteractions() {
        hostInteractionDao.deleteAll()
    }

    companion object {
        /** A repository on the running application's Room database. */
        fun getInstance(): HostInteractionRepository {
            return HostInteractionRepository(
                AppDatabase.getInstance(TermiusApplication.getTermiusAppContext()).hostInteractionDao()
            )
        }
    }
}
