/*
 * When a credentials graph resolves to the state "FromSharedToPersonal", every encrypted identity
 * and SSH key in the caller's entity list is copied into a new record, and everything that pointed
 * at the old record is moved to the new one. The old record is then deleted. migrateEntities
 * checks the state, and migrateCredentials picks out the encrypted records. migrateIdentities then
 * runs before migrateSshKeys. Each copy is saved before relinking so that its new database id
 * exists. The caller's originalEntities list is shared by all steps and changed in place: migrated
 * identities, keys and certificates are removed from it, and proxy identity ids in it are
 * rewritten.
 */
package app.vault.ui;

import app.graph.CredentialsGraph;
import app.grouping.SelectionSorter;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mappers.IdentityEntityMapper;
import mappers.SshKeyEntityMapper;

import storage.EncryptionStateResolver;
import storage.EntityRemover;
import storage.EntitySaver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class IdentityMigration {

    /**
     * Singleton that holds all the migration logic; the outer abstract class has no members of its
     * own besides it.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() { }
        public Companion(DefaultConstructorMarker $constructor_marker) { this(); }

        /**
         * Passes the base entity's encryptedWith and the graph's entity id to the resolver. Only
         * the exact result "FromSharedToPersonal" returns true; any other string, or null, returns
         * false.
         */
        private final boolean isSharedToPersonal(CredentialsGraph credentialsGraph) {
            String fromType = EncryptionStateResolver.INSTANCE.resolve(
                    credentialsGraph.getBaseEntity().getEncryptedWith(),
                    credentialsGraph.getEntityId()
            );
            return Intrinsics.areEqual(fromType, "FromSharedToPersonal");
        }

        /**
         * Points identities from the old key id to the new key id and saves each one.
         */
        private final void relinkIdentitiesToKey(long oldSshKeyId, long newSshKeyId) {
            SelectionSorter selectionSorter = new SelectionSorter();

            Iterable identities = selectionSorter.getIdentitiesByKeyId(oldSshKeyId);

            // Only identities whose encryptedWith is null are moved, so encrypted identities still
            // linked to the old key keep the old key id.
            ArrayList idArrayList = new ArrayList();
            for (Object item : identities) {
                if (((IdentityDBModel) item).getEncryptedWith() == null) {
                    idArrayList.add(item);
                }
            }

            Iterator iterator = idArrayList.iterator();
            while (iterator.hasNext()) {
                IdentityDBModel identity = (IdentityDBModel) iterator.next();
                identity.setSshKeyId(newSshKeyId);
                EntitySaver.INSTANCE.save(identity);
            }
        }

        /**
         * Both the SSH and the Telnet config links are fetched by the old identity id before any
         * is saved. Each link gets the new identity id and is saved on its own; an empty result
         * does nothing.
         */
        private final void relinkConfigsToIdentity(long oldIdentityId, long newIdentityId) {
            Iterable sshConfigIdentities = new SelectionSorter()
                    .getSshConfigIdentities(oldIdentityId);
            Iterable telnetConfigIdentities = new SelectionSorter()
                    .getTelnetConfigIdentities(oldIdentityId);

            Iterator iterator = sshConfigIdentities.iterator();
            while (iterator.hasNext()) {
                SshConfigIdentityDBModel model = (SshConfigIdentityDBModel) iterator.next();
                model.setIdentityId(newIdentityId);
                EntitySaver.INSTANCE.save(model);
            }

            Iterator iterator2 = telnetConfigIdentities.iterator();
            while (iterator2.hasNext()) {
                TelnetConfigIdentityDBModel model = (TelnetConfigIdentityDBModel) iterator2.next();
                model.setIdentityId(newIdentityId);
                EntitySaver.INSTANCE.save(model);
            }
        }

        /**
         * Moves certificates from the old key to the new key, but only those whose encryptedWith
         * equals the old key's value (two nulls count as equal). Each moved certificate is marked
         * not shared, has its encryption cleared, is saved, and gets the id that save returns.
         */
        private final void relinkCertificates(long oldSshKeyId, long newSshKeyId, Long encryptedWith, ArrayList originalEntities) {
            SelectionSorter selectionSorter = new SelectionSorter();

            Iterable certificates = selectionSorter.getCertificates(oldSshKeyId);

            ArrayList idArrayList = new ArrayList();
            for (Object item : certificates) {
                if (Intrinsics.areEqual(((SshCertificateDBModel) item).getEncryptedWith(), encryptedWith)) {
                    idArrayList.add(item);
                }
            }

            Iterator iterator = idArrayList.iterator();
            while (iterator.hasNext()) {
                SshCertificateDBModel cert = (SshCertificateDBModel) iterator.next();
                cert.setKeyId(newSshKeyId);
                cert.setShared(false);
                cert.setEncryptedWith(null);
                cert.setIdInDatabase(EntitySaver.INSTANCE.save(cert));

                // The predicate is the same on every pass, so only the first pass removes
                // anything: every certificate in originalEntities whose key id still equals the
                // old id. If no certificate matches the filter, nothing is removed.
                Function1 predicate = it -> isCertificateForKey(oldSshKeyId, (SyncableModel) it);
                originalEntities.removeIf(obj -> testCertificatePredicate(predicate, obj));
            }
        }

        /**
         * Matches only certificates, compared by key id rather than by object identity.
         */
        private static final boolean isCertificateForKey(long oldSshKeyId, SyncableModel it) {
            Intrinsics.checkNotNullParameter(it, "it");
            return (it instanceof SshCertificateDBModel) && ((SshCertificateDBModel) it).getKeyId() == oldSshKeyId;
        }

        private static final boolean testCertificatePredicate(Function1 predicate, Object obj) {
            return (Boolean) predicate.invoke(obj);
        }

        /**
         * Rewrites only the proxies held in memory in originalEntities and saves nothing. For
         * example, with old 7 and new 42, a proxy with identity 7 gets 42, while proxies with 9 or
         * a null identity id are left as they are.
         */
        private final void relinkProxies(ArrayList originalEntities, long oldIdentityId, long newIdentityId) {
            Iterator iterator = originalEntities.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return;
                }
                SyncableModel entity = (SyncableModel) iterator.next();
                if (!(entity instanceof ProxyDBModel)) {
                    continue;
                } else {
                    ProxyDBModel proxy = (ProxyDBModel) entity;
                    Long identityId = proxy.getIdentityId();
                    if (identityId != null && identityId.longValue() == oldIdentityId) {
                        proxy.setIdentityId(newIdentityId);
                    }
                }
            }
        }

        /**
         * Deletes the shared SSH and shared Telnet config links that still reference the old
         * identity id.
         */
        private final void deleteSharedConfigs(long oldIdentityId) {
            Iterable sharedSshConfigs = new SelectionSorter()
                    .getSharedSshConfigs(oldIdentityId);
            Iterable sharedTelnetConfigs = new SelectionSorter()
                    .getSharedTelnetConfigs(oldIdentityId);

            Iterator iterator = sharedSshConfigs.iterator();
            while (iterator.hasNext()) {
                EntityRemover.INSTANCE.remove((SharedSshConfigIdentityDBModel) iterator.next());
            }

            Iterator iterator2 = sharedTelnetConfigs.iterator();
            while (iterator2.hasNext()) {
                EntityRemover.INSTANCE.remove((SharedTelnetConfigIdentityDBModel) iterator2.next());
            }
        }

        /**
         * For each identity: map it to a new record, save it, relink configs and proxies, delete
         * the shared links, drop the original from originalEntities, record the old-to-new id
         * pair, and finally remove the original. Returns the id pairs in input order.
         */
        private final ArrayList migrateIdentities(SyncableModel baseEntity, ArrayList originalEntities, List identities) {
            ArrayList list = new ArrayList();

            Iterator iterator = identities.iterator();
            while (iterator.hasNext()) {
                IdentityDBModel identity = (IdentityDBModel) iterator.next();

                IdentityEntityMapper mapper = new IdentityEntityMapper(null, null, false);
                SyncableModel mappedIdentity = mapper.map(identity, false);

                // Saving first produces the new id, which is written back here and then read as
                // newId for every relink.
                mappedIdentity.setIdInDatabase(EntitySaver.INSTANCE.save(mappedIdentity));

                long oldId = identity.getIdInDatabase();
                long newId = mappedIdentity.getIdInDatabase();

                Companion.relinkConfigsToIdentity(oldId, newId);
                Companion.relinkProxies(originalEntities, oldId, newId);
                // Configs are relinked to the new identity before the shared links to the old one
                // are deleted, and before the old identity itself is removed.
                Companion.deleteSharedConfigs(oldId);

                Function1 predicate = it -> isSameIdentity(identity, (SyncableModel) it);
                originalEntities.removeIf(obj -> testPredicate(predicate, obj));

                // For example, identity 5 recreated as 12 adds the mapping (5, 12).
                list.add(new IdentityIdMapping(identity.getIdInDatabase(), mappedIdentity.getIdInDatabase()));

                // The original is removed last, after every reference to it has been moved.
                EntityRemover.INSTANCE.remove(identity);
            }

            return list;
        }

        /**
         * Compares by database id, so a different object loaded for the same row still matches.
         */
        private static final boolean isSameIdentity(IdentityDBModel identity, SyncableModel it) {
            Intrinsics.checkNotNullParameter(it, "it");
            return (it instanceof IdentityDBModel) && ((IdentityDBModel) it).getIdInDatabase() == identity.getIdInDatabase();
        }

        private static final boolean testPredicate(Function1 predicate, Object obj) {
            return (Boolean) predicate.invoke(obj);
        }

        /**
         * Returns the new id of the last key processed, or null when sshKeys is empty. If two keys
         * are recreated as 20 and then 21, the result is 21.
         */
        private final Long migrateSshKeys(SyncableModel baseEntity, ArrayList originalEntities, List sshKeys) {
            Long newSshKeysId = null;

            Iterator iterator = sshKeys.iterator();
            while (iterator.hasNext()) {
                SshKeyDBModel sshKey = (SshKeyDBModel) iterator.next();

                SshKeyEntityMapper mapper = new SshKeyEntityMapper(null);
                SyncableModel mappedSshKey = mapper.map(sshKey, false);

                // Clearing encryptedWith on the copy before saving stores the new key unencrypted.
                mappedSshKey.setEncryptedWith(null);

                mappedSshKey.setIdInDatabase(EntitySaver.INSTANCE.save(mappedSshKey));

                long oldSshKeyId = sshKey.getIdInDatabase();
                long newSshKeyId = mappedSshKey.getIdInDatabase();

                Companion.relinkIdentitiesToKey(oldSshKeyId, newSshKeyId);
                // The old key's own encryptedWith is passed, so only certificates encrypted the
                // same way as the key move with it.
                Companion.relinkCertificates(oldSshKeyId, newSshKeyId, sshKey.getEncryptedWith(), originalEntities);

                Function1 predicate = it -> isSameSshKey(sshKey, (SyncableModel) it);
                originalEntities.removeIf(obj -> testSshKeyPredicate(predicate, obj));

                // Overwritten on every pass, so earlier keys' new ids are not kept.
                newSshKeysId = mappedSshKey.getIdInDatabase();

                EntityRemover.INSTANCE.remove(sshKey);
            }

            return newSshKeysId;
        }

        private static final boolean isSameSshKey(SshKeyDBModel sshKey, SyncableModel it) {
            Intrinsics.checkNotNullParameter(it, "it");
            return (it instanceof SshKeyDBModel) && ((SshKeyDBModel) it).getIdInDatabase() == sshKey.getIdInDatabase();
        }

        private static final boolean testSshKeyPredicate(Function1 predicate, Object obj) {
            return (Boolean) predicate.invoke(obj);
        }

        /**
         * The encrypted identities and keys are copied into their own lists first, because the
         * migration steps call removeIf on originalEntities while looping over these lists.
         */
        private final RecreatedCredentialsInfo migrateCredentials(SyncableModel baseEntity, ArrayList originalEntities) {
            ArrayList identityArrayList = new ArrayList();
            for (Object item : originalEntities) {
                if (item instanceof IdentityDBModel) {
                    identityArrayList.add(item);
                }
            }

            ArrayList idArrayList = new ArrayList();
            for (Object item : identityArrayList) {
                if (((IdentityDBModel) item).getEncryptedWith() != null) {
                    idArrayList.add(item);
                }
            }

            ArrayList sshKeyArrayList = new ArrayList();
            for (Object item : originalEntities) {
                if (item instanceof SshKeyDBModel) {
                    sshKeyArrayList.add(item);
                }
            }

            ArrayList keyArrayList = new ArrayList();
            for (Object item : sshKeyArrayList) {
                if (((SshKeyDBModel) item).getEncryptedWith() != null) {
                    keyArrayList.add(item);
                }
            }

            // Identities are recreated before keys. An identity saved in the first step that still
            // carries the old key id and has a null encryptedWith is therefore also moved by the
            // key step's relink.
            ArrayList newIdentitiesList = Companion.migrateIdentities(baseEntity, originalEntities, idArrayList);
            Long newSshKeysId = Companion.migrateSshKeys(baseEntity, originalEntities, keyArrayList);

            return new RecreatedCredentialsInfo(newIdentitiesList, newSshKeysId);
        }

        // Recreates encrypted identities and keys as new records when the graph moves from shared to personal.
        public final RecreatedCredentialsInfo migrateEntities(SyncableModel baseEntity, ArrayList originalEntitiesList, CredentialsGraph graph) {
            // A null argument throws here, before any storage is touched.
            Intrinsics.checkNotNullParameter(baseEntity, "baseEntity");
            Intrinsics.checkNotNullParameter(originalEntitiesList, "originalEntitiesList");
            Intrinsics.checkNotNullParameter(graph, "graph");

            // Any state other than shared-to-personal returns an empty mapping list and a null key
            // id and makes no changes.
            return Companion.isSharedToPersonal(graph)
                    ? Companion.migrateCredentials(baseEntity, originalEntitiesList)
                    : new RecreatedCredentialsInfo(new ArrayList(), null);
        }
    }
}
