/*
 * Routes a vault action on one entity to either copying or moving it to a destination team.
 * onAction checks its non-null arguments and then matches the action name. Copy hands the entity
 * to a CopyWorker. Move builds a credentials graph, finds its conflicts and passes both to a
 * CredentialsMover. Both workers are created once per dispatcher and reused for every call.
 */
package app.vault.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import app.conflicts.ConflictsFactory;
import app.conflicts.CredentialsConflicts;

import app.credentials.CredentialsMover;

import app.graph.CredentialsGraph;

import copying.CopyWorker;

import kotlin.jvm.internal.Intrinsics;

public final class VaultActionDispatcher {
    @NonNull
    private final CopyWorker copyWorker;

    @NonNull
    private final CredentialsMover credentialsMover;

    public VaultActionDispatcher() {
        this.copyWorker = new CopyWorker();
        this.credentialsMover = new CredentialsMover();
    }

    private void copyEntity(SyncableModel entity, Long destTeamId) {
        // The credentials mode is left at its default.
        copyWorker.copy(kotlin.collections.CollectionsKt.mutableListOf(new SyncableModel[]{entity}), destTeamId);
    }

    private void moveEntity(SyncableModel entity, Long destTeamId, String credentialsSharingMode, boolean isAndroidSharingEnabled) {
        // The graph is built from the entity, the sharing mode and the destination, and the
        // conflict search reads only that graph.
        CredentialsGraph credentialsGraph =
            CredentialsGraph
                .Companion
                .create(entity, credentialsSharingMode, destTeamId);
        CredentialsConflicts conflicts =
            ConflictsFactory
                .INSTANCE
                .findConflicts(credentialsGraph);
        // The ownership flag passed in is not forwarded; the resolution methods keep their defaults.
        credentialsMover.moveEntities(credentialsGraph, conflicts, destTeamId, credentialsSharingMode, "No conflicts", "No resolution");
    }

    // Default-argument bridge: bit 8 defaults the sharing mode, bit 0x10 the ownership flag
    public static void onAction$default(
        VaultActionDispatcher dispatcher,
        SyncableModel entity,
        String action,
        Long destTeamId,
        String credentialsSharingMode,
        boolean areAllEntitiesOwnedByCurrentUser,
        int mask,
        Object marker
    ) {
        // Example: mask 0x18 replaces both trailing arguments, giving no_credentials_sharing and
        // false; a mask of 0 forwards both as given.
        dispatcher.onAction(
            entity,
            action,
            destTeamId,
            (mask & 8) != 0 ? "no_credentials_sharing" : credentialsSharingMode,
            (mask & 0x10) != 0 ? false : areAllEntitiesOwnedByCurrentUser
        );
    }

    public void onAction(
        @NonNull SyncableModel entity,
        @NonNull String action,
        @Nullable Long destTeamId,
        @NonNull String credentialsSharingMode,
        boolean areAllEntitiesOwnedByCurrentUser
    ) {
        // Each of these throws if its argument is null; destTeamId may be null.
        Intrinsics.checkNotNullParameter(entity, "entity");
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(credentialsSharingMode, "credentialsSharingMode");
        // Exact, case-sensitive match; any other action name returns without doing anything.
        if (Intrinsics.areEqual(action, "Copy")) {
            copyEntity(entity, destTeamId);
        } else  if (Intrinsics.areEqual(action, "Move")) {
            moveEntity(entity, destTeamId, credentialsSharingMode, areAllEntitiesOwnedByCurrentUser);
        }
    }

}
