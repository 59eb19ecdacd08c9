/*
 * Runs each LastConnectionDao call by hand on RoomDaoSupport, with the SQL text kept equal to the
 * interface's annotations, so a query changed in one place must change in both. Reads go through
 * queryList or queryFirst, and read turns each cursor row into a LastConnectionDbModel. Writes go
 * through executeInsert or executeUpdateDelete, and values supplies the twelve columns in one
 * fixed order.
 */
package app.db.lastconnection

import android.database.Cursor
import androidx.room.RoomDatabase

/** The [LastConnectionDao] queries on the `last_connections` table. */
class LastConnectionDao_Impl(db: RoomDatabase) : RoomDaoSupport(db), LastConnectionDao {

    override suspend fun getAll(): List<LastConnectionDbModel> =
        queryList("SELECT * FROM last_connections", read = ::read)

    override suspend fun getRecent(): List<LastConnectionDbModel> =
        queryList("SELECT * FROM last_connections WHERE status != 2 ORDER BY timestamp DESC", read = ::read)

    override suspend fun getById(id: Long): LastConnectionDbModel? =
        queryFirst("SELECT * FROM last_connections WHERE id = ?", id, read = ::read)

    override suspend fun getByHostId(hostId: Long): LastConnectionDbModel? =
        queryFirst(
            "SELECT * FROM last_connections WHERE host_local_id = ? ORDER BY timestamp DESC LIMIT 1",
            hostId,
            read = ::read
        )

    override suspend fun getLatest(): List<LastConnectionDbModel> =
        queryList("SELECT * FROM last_connections ORDER BY timestamp DESC", read = ::read)

    /**
     * For each host_local_id, keeps only its newest row that is not marked deleted, as in the
     * interface.
     */
    override suspend fun getLastConnections(): List<LastConnectionDbModel> =
        queryList(
            "SELECT * FROM last_connections AS c WHERE c.status != 2 AND c.id = (SELECT l.id FROM last_connections AS l " +
                "WHERE l.status != 2 AND l.host_local_id IS c.host_local_id ORDER BY l.timestamp DESC LIMIT 1) " +
                "ORDER BY c.timestamp DESC",
            read = ::read
        )

    /**
     * nullif(?, 0) turns the default id 0 into NULL, so SQLite assigns the next row id. A non-zero
     * id is inserted as given, and OR ABORT fails the statement if that id already exists. The
     * call returns the new row id.
     */
    override suspend fun insert(lastConnection: LastConnectionDbModel): Long =
        executeInsert(
            "INSERT OR ABORT INTO last_connections (id, host_local_id, id_on_server, alias, host, type, " +
                "os_model_type, port, username, timestamp, created_at, status) " +
                "VALUES (nullif(?, 0), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            *values(lastConnection)
        )

    /**
     * The id is bound twice, first by values in the SET list and then after WHERE, so the row is
     * found by its own id and keeps it. The call returns the count of changed rows, which is 0
     * when no row has that id.
     */
    override suspend fun update(lastConnection: LastConnectionDbModel): Int =
        executeUpdateDelete(
            "UPDATE OR ABORT last_connections SET id = ?, host_local_id = ?, id_on_server = ?, alias = ?, " +
                "host = ?, type = ?, os_model_type = ?, port = ?, username = ?, timestamp = ?, created_at = ?, " +
                "status = ? WHERE id = ?",
            *values(lastConnection), lastConnection.id
        )

    /**
     * Only the id of the passed row is used; its other fields play no part.
     */
    override suspend fun delete(lastConnection: LastConnectionDbModel) {
        deleteById(lastConnection.id)
    }

    override suspend fun deleteById(id: Long) {
        executeUpdateDelete("DELETE FROM last_connections WHERE id = ?", id)
    }

    override suspend fun deleteByHostId(hostId: Long) {
        executeUpdateDelete("DELETE FROM last_connections WHERE host_local_id = ?", hostId)
    }

    override suspend fun deleteAll() {
        executeUpdateDelete("DELETE FROM last_connections")
    }

    /**
     * This order must match the column lists in insert and update; if two entries are swapped,
     * values land in the wrong columns without an error wherever SQLite accepts the types.
     */
    private fun values(model: LastConnectionDbModel): Array<Any?> = arrayOf(
        model.id, model.hostLocalId, model.idOnServer, model.alias, model.host, model.type,
        model.osModelType, model.port, model.username, model.timestamp, model.createdAt, model.status
    )

    /**
     * Nullable model fields go through the OrNull helpers, so a SQL NULL stays null instead of
     * becoming 0. If a column is missing, getColumnIndexOrThrow fails the read.
     */
    private fun read(cursor: Cursor) = LastConnectionDbModel(
        id = cursor.long("id"),
        hostLocalId = cursor.longOrNull("host_local_id"),
        idOnServer = cursor.long("id_on_server"),
        alias = cursor.stringOrNull("alias"),
        host = cursor.stringOrNull("host"),
        type = cursor.stringOrNull("type"),
        osModelType = cursor.stringOrNull("os_model_type"),
        port = cursor.intOrNull("port"),
        username = cursor.stringOrNull("username"),
        timestamp = cursor.longOrNull("timestamp"),
        createdAt = cursor.long("created_at"),
        status = cursor.int("status"),
    )
}
