/*
 * ChangePasswordConverters builds no state of its own: each nested class only fixes a set name,
 * and toApiModel does all the work. It casts the argument to SyncableModel, drops rows without a
 * server id, and serialises the whole row with Gson into an EncryptedEntityModel.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters

import com.google.gson.Gson
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.EncryptedEntityModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.EntityChangePasswordModel

/**
 * Turn the rows of each synced table into the entities a password change sends: the row's server
 * id under its set's name and its fields as JSON. Rows the server doesn't have yet are skipped.
 */
object ChangePasswordConverters {

    /**
     * setName becomes the entity's set key, so each subclass only needs to pass its name here.
     */
    abstract class ConverterToApi<M : EntityChangePasswordModel, D>(private val setName: String) {
        private val gson = Gson()

        /**
         * Returns null for a null argument, for a non-SyncableModel and for a row still at
         * NO_ID_ON_SERVER, so callers must be ready for null.
         */
        fun toApiModel(item: Any?): EncryptedEntityModel? {
            val row = item as? SyncableModel ?: return null
            if (row.idOnServer == SyncableModel.NO_ID_ON_SERVER) return null
            // Gson writes the whole row object, so every field Gson serialises goes into the JSON.
            // For example, a host row with server id 42 becomes ("host_set", 42, that JSON).
            return EncryptedEntityModel(setName, row.idOnServer, gson.toJson(row))
        }
    }

    /**
     * The subclasses differ only in set name; SshKeyConverter sends sshkeycrypt_set and
     * RuleConverter sends pfrule_set.
     */
    class GroupConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("group_set")
    class HostConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("host_set")
    class IdentityConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("identity_set")
    class KnownHostConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("knownhost_set")
    class RuleConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("pfrule_set")
    class ProxyConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("proxycommand_set")
    class PackageConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("snippetpackage_set")
    class SnippetConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("snippet_set")
    class SshCertificateConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("sshcertificate_set")
    class SshKeyConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("sshkeycrypt_set")
    class TagConverter : ConverterToApi<EncryptedEntityModel, SyncableModel>("tag_set")
}
