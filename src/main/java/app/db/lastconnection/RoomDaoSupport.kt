package app.db.lastconnection

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import java.util.concurrent.Callable

/**
 * What the DAO implementations share, in the place of the code Room's annotation processor
 * writes: each call runs on Room's query executor, so the suspend DAO functions can be called
 * from any thread.
 */
abstract class RoomDaoSupport(protected val db: RoomDatabase) {

    protected suspend fun <T> queryList(sql: String, vararg args: Any?, read: (Cursor) -> T): List<T> {
        return CoroutinesRoom.execute(db, false, Callable {
            db.query(sql, args).use { cursor ->
                val result = ArrayList<T>(cursor.count)
                while (cursor.moveToNext()) {
                    result.add(read(cursor))
                }
                result
            }
        })
    }

    protected suspend fun <T> queryFirst(sql: String, vararg args: Any?, read: (Cursor) -> T): T? {
        return queryList(sql, *args, read = read).firstOrNull()
    }

    /** Runs an INSERT and returns the row id. */
    protected suspend fun executeInsert(sql: String, vararg args: Any?): Long {
        return CoroutinesRoom.execute(db, true, Callable {
            db.compileStatement(sql).use { statement ->
                SimpleSQLiteQuery.bind(statement, args)
                statement.executeInsert()
            }
        })
    }

    /** Runs an UPDATE or DELETE and returns the number of rows it changed. */
    protected suspend fun executeUpdateDelete(sql: String, vararg args: Any?): Int {
        return CoroutinesRoom.execute(db, true, Callable {
            db.compileStatement(sql).use { statement ->
                SimpleSQLiteQuery.bind(statement, args)
                statement.executeUpdateDelete()
            }
        })
    }

    protected fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

    protected fun Cursor.longOrNull(column: String): Long? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }

    protected fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))

    protected fun Cursor.intOrNull(column: String): Int? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) }

    protected fun Cursor.string(column: String): String = getString(getColumnIndexOrThrow(column))

    protected fun Cursor.stringOrNull(column: String): String? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }
}
