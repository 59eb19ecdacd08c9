/*
 * Performs one bulk exchange with the sync server. exchange builds a single JSON request from each
 * set listed by sets(), posts it, and on success writes the answer to the local database inside
 * one transaction. Rows to send are read by status through rows and rowValues, with reference
 * columns rewritten by reference. apply writes the answer, deferring references until every set is
 * stored and then resolving them through findLocalId. The stored last-synced time is the only
 * state kept between calls: it is sent with each request and replaced by the answer's "now" only
 * after the transaction commits. An unsuccessful HTTP answer is not thrown; it goes into the
 * caller's bundle, and the status code is returned.
 */
package com.server.auditor.ssh.client.synchronization

import android.content.ContentValues
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import app.di.ServiceContainer
import app.lannovio.LannoVioDialog.SetKind
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.RequireTwoFactorAuthForTeamMembersErrorModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import core.DatabaseManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * The data part of a full sync. Every row the api adapters left to sync goes to the server with its
 * local id (a reference to a row the server doesn't have yet as "set/local id"), and the server ids of
 * the rows marked deleted go under "deleted_sets"; the answer gives the sent rows their server ids and
 * brings the rows changed and deleted since the last sync, whose server time is kept as the last sync
 * time of the bulk.
 */
internal class BulkSync(
    private val preferences: () -> SharedPreferences,
    private val json: Json,
) {

    /** One synced set: its table and the columns that point at rows of other sets (by local id). */
    private class SyncSet(
        val name: String,
        val table: DbAdapterAbstract<*>,
        val references: Map<String, String> = emptyMap(),
        val localColumns: Set<String> = emptySet(),
    )

    /**
     * Built fresh on each call from the service container. The list order is both the order of the
     * request's keys and the order of apply's passes. Each reference names an earlier set or, for
     * groups, the group set itself. The host set's "local_config_id" is neither sent nor
     * overwritten.
     */
    private fun sets(): List<SyncSet> {
        val container = ServiceContainer.getInstance()
        return listOf(
            SyncSet(SetKind.SshKey.setName, container.sshKeyDBAdapter),
            SyncSet(SetKind.Identity.setName, container.identityDBAdapter, mapOf("ssh_key_id" to SetKind.SshKey.setName)),
            SyncSet(SetKind.Proxy.setName, container.proxyDBAdapter, mapOf("identity_id" to SetKind.Identity.setName)),
            SyncSet(SNIPPET_PACKAGE_SET, container.snippetPackageDBAdapter),
            SyncSet(SetKind.Snippet.setName, container.snippetDBAdapter, mapOf("package_id" to SNIPPET_PACKAGE_SET)),
            SyncSet(
                SetKind.SshConfig.setName, container.sshConfigDBAdapter, mapOf(
                    "identity_id" to SetKind.Identity.setName,
                    "startup_snippet_id" to SetKind.Snippet.setName,
                    "proxy_id" to SetKind.Proxy.setName,
                )
            ),
            SyncSet(SetKind.TelnetConfig.setName, container.telnetConfigDBAdapter, mapOf("identity_id" to SetKind.Identity.setName)),
            SyncSet(
                SetKind.Group.setName, container.groupDBAdapter, mapOf(
                    "parent_group_id" to SetKind.Group.setName,
                    "ssh_config_id" to SetKind.SshConfig.setName,
                    "telnet_config_id" to SetKind.TelnetConfig.setName,
                )
            ),
            SyncSet(
                SetKind.Host.setName, container.hostDBAdapter, mapOf(
                    "group_id" to SetKind.Group.setName,
                    "ssh_config_id" to SetKind.SshConfig.setName,
                    "telnet_config_id" to SetKind.TelnetConfig.setName,
                ), setOf("local_config_id")
            ),
            SyncSet(SetKind.Tag.setName, container.tagDBAdapter),
            SyncSet(SetKind.TagHost.setName, container.tagHostDBAdapter, mapOf("tag_id" to SetKind.Tag.setName, "host_id" to SetKind.Host.setName)),
            SyncSet(SetKind.HostSnippet.setName, container.snippetHostDBAdapter, mapOf("snippet_id" to SetKind.Snippet.setName, "host_id" to SetKind.Host.setName)),
            SyncSet(SetKind.PfRule.setName, container.pfRulesDBAdapter, mapOf("host_id" to SetKind.Host.setName)),
            SyncSet(SetKind.KnownHost.setName, container.knownHostsDBAdapter),
            SyncSet(SetKind.HostChain.setName, container.chainHostsDBAdapter, mapOf("host_id" to SetKind.Host.setName)),
            SyncSet(MULTIKEY_SET, container.multiKeyDBAdapter),
        )
    }

    /**
     * Sends the local changes and applies the answer; returns the HTTP status. A 400 leaves the
     * refused object in the bundle for the merge-conflict dialog, a 487 the server's message for the
     * two-factor flow.
     */
    suspend fun exchange(api: SyncRestInterface, bundle: Bundle): Int {
        val database = DatabaseManager.getInstance().database
        val sets = sets()
        val request = buildJsonObject {
            // Null when nothing was stored, and the put helper then writes JSON null.
            put("last_synced", preferences().getString(KEY_LAST_SYNCED, null))
            for (set in sets) {
                // References are rewritten while building, so a row may point at a row of any set,
                // either by server id or as "set/local id".
                put(set.name, buildJsonArray { rowsToSync(database, set, sets).forEach { add(it) } })
            }
            put("deleted_sets", buildJsonObject {
                for (set in sets) {
                    // Lists only rows the server already knows; see deletedIds.
                    put(set.name, buildJsonArray { deletedIds(database, set).forEach { add(JsonPrimitive(it)) } })
                }
            })
        }
        val response = api.postBulkSync(request)
        val body = response.body()
        // A 2xx answer with no body also takes this path and still returns its 2xx code. A missing
        // error body reads as empty text.
        if (!response.isSuccessful || body == null) {
            val error = response.errorBody()?.string().orEmpty()
            when (response.code()) {
                // If the body does not decode, the bundle gets no bad-request entry, but the
                // status is still returned.
                400 -> runCatching { json.decodeFromString(BulkBadRequest.serializer(), error) }.getOrNull()
                    ?.let { bundle.putParcelable(BUNDLE_BAD_REQUEST, it) }
                487 -> bundle.putString(
                    BUNDLE_TWO_FACTOR_MESSAGE,
                    runCatching { json.decodeFromString(RequireTwoFactorAuthForTeamMembersErrorModel.serializer(), error) }.getOrNull()?.detail
                )
                else -> bundle.putString(SyncServiceHelper.BUNDLE_ERROR_BODY, error)
            }
            return response.code()
        }
        // All of apply runs in one transaction, so any exception, such as one from insertOrThrow,
        // rolls back every set. The exception then leaves exchange before the last-synced time
        // below is updated.
        database.beginTransaction()
        try {
            apply(database, sets, body)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // Saved only after commit, so a failed apply resends the same changes with the old time on
        // the next call.
        body["now"]?.jsonPrimitive?.content?.let { preferences().edit().putString(KEY_LAST_SYNCED, it).apply() }
        return response.code()
    }

    private fun rowsToSync(database: SQLiteDatabase, set: SyncSet, sets: List<SyncSet>): List<JsonObject> =
        rows(database, set.table.tableName, "${DbAdapterAbstract.COLUMN_STATUS} = ?", SyncableModel.STATUS_TO_SYNC).map { row ->
            buildJsonObject {
                // The local id lets apply match the answer back to this row.
                put(LOCAL_ID, row.getAsLong(DbAdapterAbstract.COLUMN_ID))
                val remoteId = row.getAsLong(DbAdapterAbstract.COLUMN_ID_ON_SERVER)
                // A row never synced goes with id null, and the answer then carries its new server
                // id.
                put(ID, if (remoteId == SyncableModel.NO_ID_ON_SERVER) JsonNull else JsonPrimitive(remoteId))
                for (column in row.keySet()) {
                    // Bookkeeping columns and the set's own local-only columns are left out.
                    if (column in LOCAL_COLUMNS || column in set.localColumns) continue
                    val target = set.references[column]
                    val value = row.get(column)
                    // Only reference columns with a value are rewritten; a null reference goes out
                    // as JSON null through toJson.
                    put(column, if (target != null && value != null) reference(database, sets, target, (value as Number).toLong()) else toJson(value))
                }
            }
        }

    /** The row's server id, or "set/local id" while the server doesn't have the row yet. */
    private fun reference(database: SQLiteDatabase, sets: List<SyncSet>, target: String, localId: Long): JsonElement {
        // The target name comes from the set's references map, and each name there is in the list.
        val table = sets.first { it.name == target }.table.tableName
        val remoteId = database.query(table, arrayOf(DbAdapterAbstract.COLUMN_ID_ON_SERVER), "${DbAdapterAbstract.COLUMN_ID} = ?", arrayOf(localId.toString()), null, null, null)
            .use { if (it.moveToFirst()) it.getLong(0) else SyncableModel.NO_ID_ON_SERVER }
        // For example, with target T and local id 5, this gives "T/5" while that row is unsynced,
        // or the number 812 once the row holds server id 812.
        return if (remoteId == SyncableModel.NO_ID_ON_SERVER) JsonPrimitive("$target/$localId") else JsonPrimitive(remoteId)
    }

    /**
     * Rows deleted locally before they reached the server are not listed, although apply still
     * removes them from the local table.
     */
    private fun deletedIds(database: SQLiteDatabase, set: SyncSet): List<Long> =
        rows(database, set.table.tableName, "${DbAdapterAbstract.COLUMN_STATUS} = ?", SyncableModel.STATUS_DELETED)
            .map { it.getAsLong(DbAdapterAbstract.COLUMN_ID_ON_SERVER) }
            .filter { it != SyncableModel.NO_ID_ON_SERVER }

    /**
     * Writes the answer's rows (their references first left empty, then pointed at the local rows of
     * the server ids, so a row may point at one that comes later) and removes the deleted ones.
     */
    private fun apply(database: SQLiteDatabase, sets: List<SyncSet>, body: JsonObject) {
        // References are collected as (set, local row id, column to server id) and written after
        // all sets. A target row may be stored later in the same pass, such as a parent group that
        // comes after its child in the answer.
        val pending = mutableListOf<Triple<SyncSet, Long, Pair<String, Long>>>()
        for (set in sets) {
            val table = set.table.tableName
            // Local deletions were sent in this request, so they are dropped now, whatever the
            // answer says.
            database.delete(table, "${DbAdapterAbstract.COLUMN_STATUS} = ?", arrayOf(SyncableModel.STATUS_DELETED.toString()))
            for (element in body[set.name]?.jsonArray.orEmpty()) {
                val item = element.jsonObject
                // Each answered item must have an id; getValue throws NoSuchElementException
                // without one, which rolls back the transaction.
                val remoteId = item.getValue(ID).jsonPrimitive.content.toLong()
                val values = ContentValues()
                values.put(DbAdapterAbstract.COLUMN_ID_ON_SERVER, remoteId)
                values.put(DbAdapterAbstract.COLUMN_STATUS, SyncableModel.STATUS_SYNCED)
                for ((column, value) in item) {
                    if (column == ID || column == LOCAL_ID || column in LOCAL_COLUMNS || column in set.localColumns) continue
                    // Reference columns are written as null here and filled in by the final loop.
                    if (column in set.references) values.putNull(column) else putJson(values, column, value)
                }
                // A row this device sent comes back with its local id; otherwise the row is looked
                // up by its server id. When neither matches an existing row, the update changes
                // nothing and the row is inserted.
                val localId = item[LOCAL_ID]?.jsonPrimitive?.longOrNull
                    ?: findLocalId(database, table, remoteId)
                val rowId = if (localId != null && database.update(table, values, "${DbAdapterAbstract.COLUMN_ID} = ?", arrayOf(localId.toString())) > 0) {
                    localId
                } else {
                    database.insertOrThrow(table, null, values)
                }
                for (column in set.references.keys) {
                    // A reference that is absent or not a number is not queued and stays null.
                    item[column]?.jsonPrimitive?.longOrNull?.let { pending += Triple(set, rowId, column to it) }
                }
            }
            // Runs after the set's answered rows, so a row that is both answered and listed as
            // deleted ends up removed.
            for (deleted in body["deleted_sets"]?.jsonObject?.get(set.name)?.jsonArray.orEmpty()) {
                database.delete(table, "${DbAdapterAbstract.COLUMN_ID_ON_SERVER} = ?", arrayOf(deleted.jsonPrimitive.content))
            }
        }
        for ((set, rowId, reference) in pending) {
            val target = sets.first { it.name == set.references.getValue(reference.first) }.table.tableName
            val values = ContentValues()
            // For example, a host pointing at group 812 gets the local id of the group row whose
            // server id is 812. If no local row has that server id, the column stays null.
            findLocalId(database, target, reference.second)?.let { values.put(reference.first, it) } ?: values.putNull(reference.first)
            database.update(set.table.tableName, values, "${DbAdapterAbstract.COLUMN_ID} = ?", arrayOf(rowId.toString()))
        }
    }

    private fun findLocalId(database: SQLiteDatabase, table: String, remoteId: Long): Long? =
        database.query(table, arrayOf(DbAdapterAbstract.COLUMN_ID), "${DbAdapterAbstract.COLUMN_ID_ON_SERVER} = ?", arrayOf(remoteId.toString()), null, null, null)
            .use { if (it.moveToFirst()) it.getLong(0) else null }

    /**
     * Rows come in ascending local id.
     */
    private fun rows(database: SQLiteDatabase, table: String, selection: String, status: Int): List<ContentValues> =
        database.query(table, null, selection, arrayOf(status.toString()), null, null, DbAdapterAbstract.COLUMN_ID).use { cursor ->
            generateSequence { if (cursor.moveToNext()) rowValues(cursor) else null }.toList()
        }

    private fun rowValues(cursor: Cursor): ContentValues {
        val values = ContentValues()
        for (index in 0 until cursor.columnCount) {
            val column = cursor.getColumnName(index)
            // Column types other than null, integer and float are read as strings.
            when (cursor.getType(index)) {
                Cursor.FIELD_TYPE_NULL -> values.putNull(column)
                Cursor.FIELD_TYPE_INTEGER -> values.put(column, cursor.getLong(index))
                Cursor.FIELD_TYPE_FLOAT -> values.put(column, cursor.getDouble(index))
                else -> values.put(column, cursor.getString(index))
            }
        }
        return values
    }

    /**
     * Numbers stay JSON numbers; anything else, such as a text column, becomes a JSON string.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }

    private fun putJson(values: ContentValues, column: String, value: JsonElement) {
        val primitive = value as? JsonPrimitive
        when {
            // Arrays and objects are not primitives and are stored as null, like JSON null.
            primitive == null || primitive is JsonNull -> values.putNull(column)
            // Quoted values are stored as text even when they look numeric, so "42" stays the
            // string 42.
            primitive.isString -> values.put(column, primitive.content)
            // true and false are stored as 1 and 0.
            primitive.booleanOrNull != null -> values.put(column, if (primitive.booleanOrNull == true) 1 else 0)
            // Whole numbers go in as long; anything else, such as 1.5, falls to the next branch as
            // a double.
            primitive.longOrNull != null -> values.put(column, primitive.longOrNull)
            else -> values.put(column, primitive.content.toDouble())
        }
    }

    /**
     * Lets a key missing from the answer act as an empty array.
     */
    private fun JsonArray?.orEmpty(): List<JsonElement> = this ?: emptyList()

    companion object {
        // Preferences key for the server time from the last committed bulk exchange.
        const val KEY_LAST_SYNCED = "Last Synced Time for bulk"
        const val BUNDLE_BAD_REQUEST = "bad_request_error_model"
        const val BUNDLE_TWO_FACTOR_MESSAGE = "bundle_require_two_factor_auth_for_team_members_message"
        private const val SNIPPET_PACKAGE_SET = "snippetpackage_set"
        /** The team's multi-key (the username it signs in with), which the server makes with the team. */
        private const val MULTIKEY_SET = "multikey_set"
        // Keys that the request and the answer share for each row: ID is the server id, and
        // LOCAL_ID is this device's row id.
        private const val ID = "id"
        private const val LOCAL_ID = "local_id"

        /** Columns of the local bookkeeping, never sent. */
        private val LOCAL_COLUMNS = setOf(
            DbAdapterAbstract.COLUMN_ID,
            DbAdapterAbstract.COLUMN_ID_ON_SERVER,
            DbAdapterAbstract.COLUMN_STATUS,
            DbAdapterAbstract.COLUMN_IS_SHARED,
            DbAdapterAbstract.COLUMN_UPDATE_FAILED,
        )
    }
}
