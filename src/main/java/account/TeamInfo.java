/*
 * Immutable value object for one team's account data: ids, owner details, member and slot counts,
 * a permission list, a two-factor flag and an encryption-schema label. It is filled in one step
 * through the constructor, which TeamInfoMapper.toTeamInfo calls with fields read from a
 * BulkAccountOuterClass.Team, and is read back through getters. equals and hashCode both cover all
 * eleven fields, so instances built from the same values are interchangeable as map keys or set
 * members.
 */
package account;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class TeamInfo {
    private final int id;
    private final int membersCount;
    private final String name;
    private final String owner;
    private final int ownerId;
    /**
     * The one reference field allowed to be null; equals compares it with Intrinsics.areEqual and
     * hashCode counts null as 0.
     */
    private final String ownerName;
    private final int slotsCount;
    /**
     * Kept as the caller's list, not a copy, so if that list changes later, the equals and
     * hashCode results of this object change with it.
     */
    private final List teamPermissions;
    private final boolean twoFactorAuth;
    private final boolean isOwner;
    /**
     * TeamInfoMapper only ever passes "v3" or "v5", but the constructor itself accepts any
     * non-null string.
     */
    private final String encryptionSchema;

    /**
     * owner, name, teamPermissions and encryptionSchema are checked by Intrinsics.checkNotNullParameter and must not be null;
     * ownerName may be null.
     */
    public TeamInfo(int id, String owner, String ownerName, int ownerId, boolean isOwner, int membersCount, int slotsCount, String name, boolean twoFactorAuth, List teamPermissions, String encryptionSchema) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(teamPermissions, "teamPermissions");
        Intrinsics.checkNotNullParameter(encryptionSchema, "encryptionSchema");
        this.id = id;
        this.owner = owner;
        this.ownerName = ownerName;
        this.ownerId = ownerId;
        this.isOwner = isOwner;
        this.membersCount = membersCount;
        this.slotsCount = slotsCount;
        this.name = name;
        this.twoFactorAuth = twoFactorAuth;
        this.teamPermissions = teamPermissions;
        this.encryptionSchema = encryptionSchema;
    }

    public final int getId() {
        return this.id;
    }

    public final int getMembersCount() {
        return this.membersCount;
    }

    public final String getName() {
        return this.name;
    }

    public final String getOwner() {
        return this.owner;
    }

    public final int getOwnerId() {
        return this.ownerId;
    }

    public final int getSlotsCount() {
        return this.slotsCount;
    }

    public final List getTeamPermissions() {
        return this.teamPermissions;
    }

    public final boolean getTwoFactorAuth() {
        return this.twoFactorAuth;
    }

    public final boolean isOwner() {
        return this.isOwner;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance gives true at once; null or any other type gives false.
        if (this != obj) {
            if (obj instanceof TeamInfo) {
                TeamInfo teamInfo = (TeamInfo) obj;
                return this.id == teamInfo.id && Intrinsics.areEqual(this.owner, teamInfo.owner) && Intrinsics.areEqual(this.ownerName, teamInfo.ownerName) && this.ownerId == teamInfo.ownerId && this.isOwner == teamInfo.isOwner && this.membersCount == teamInfo.membersCount && this.slotsCount == teamInfo.slotsCount && Intrinsics.areEqual(this.name, teamInfo.name) && this.twoFactorAuth == teamInfo.twoFactorAuth && Intrinsics.areEqual(this.teamPermissions, teamInfo.teamPermissions) && Intrinsics.areEqual(this.encryptionSchema, teamInfo.encryptionSchema);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in constructor-parameter order with multiplier 31, e.g. id 7 and owner
        // "a" start at 7 * 31 + 97 = 314; owner, name, teamPermissions and encryptionSchema are
        // dereferenced directly, relying on the constructor's null checks.
        int hashCode = (Integer.hashCode(this.id) * 31) + this.owner.hashCode();
        String ownerName = this.ownerName;
        return (((((((((((((((((hashCode * 31) + (ownerName == null ? 0 : ownerName.hashCode())) * 31) + Integer.hashCode(this.ownerId)) * 31) + Boolean.hashCode(this.isOwner)) * 31) + Integer.hashCode(this.membersCount)) * 31) + Integer.hashCode(this.slotsCount)) * 31) + this.name.hashCode()) * 31) + Boolean.hashCode(this.twoFactorAuth)) * 31) + this.teamPermissions.hashCode()) * 31) + this.encryptionSchema.hashCode();
    }

    @Override
    public String toString() {
        // Output is prefixed TeamResponseGrpc rather than the class name, which matters when
        // searching logs.
        return "TeamResponseGrpc(id=" + this.id + ", owner=" + this.owner + ", ownerName=" + this.ownerName + ", ownerId=" + this.ownerId + ", isOwner=" + this.isOwner + ", membersCount=" + this.membersCount + ", slotsCount=" + this.slotsCount + ", name=" + this.name + ", twoFactorAuth=" + this.twoFactorAuth + ", teamPermissions=" + this.teamPermissions + ", encryptionSchema=" + this.encryptionSchema + ")";
    }
}
