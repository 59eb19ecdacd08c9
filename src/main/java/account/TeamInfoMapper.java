/*
 * Converts a BulkAccountOuterClass.Team message into a TeamInfo. It reads each field through its
 * getter and checks owner, name and the encryption schema for null. A null permission list is
 * replaced with an empty one, and the schema enum is reduced to a version string.
 */
package account;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import unnamed.BulkAccountOuterClass;
import unnamed.EncryptionSchema;

public abstract class TeamInfoMapper {
    /**
     * Chooses by enum constant name: only a constant named exactly "v5" yields "v5"; "v3" and
     * every other name, such as a hypothetical "v4", fall back to "v3".
     */
    private static final String schemaVersion(EncryptionSchema schema) {
        String name = schema.name();
        return !Intrinsics.areEqual(name, "v3") && Intrinsics.areEqual(name, "v5") ? "v5" : "v3";
    }

    public static final TeamInfo toTeamInfo(BulkAccountOuterClass.Team team) {
        Intrinsics.checkNotNullParameter(team, "<this>");
        int id = team.getId();
        String owner = team.getOwner();
        Intrinsics.checkNotNullExpressionValue(owner, "getOwner(...)");
        // Not null-checked, since TeamInfo accepts a null owner name.
        String ownerName = team.getOwnerName();
        int ownerId = team.getOwnerId();
        boolean isOwner = team.getIsOwner();
        int membersCount = team.getMembersCount();
        int slotsCount = team.getSlotsCount();
        String name = team.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        boolean twoFactorAuth = team.getTwoFactorAuth();
        List<String> teamPermissionsList = team.getTeamPermissionsList();
        // A null permission list becomes the empty list from CollectionsKt.emptyList(), since TeamInfo rejects null.
        List list = teamPermissionsList == null ? CollectionsKt.emptyList() : teamPermissionsList;
        EncryptionSchema encryptionSchema = team.getEncryptionSchema();
        Intrinsics.checkNotNullExpressionValue(encryptionSchema, "getEncryptionSchema(...)");
        return new TeamInfo(id, owner, ownerName, ownerId, isOwner, membersCount, slotsCount, name, twoFactorAuth, list, schemaVersion(encryptionSchema));
    }
}
