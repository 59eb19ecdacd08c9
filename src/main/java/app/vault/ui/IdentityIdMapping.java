/*
 * Pairs the local id an identity had before a move recreated it with the id of the new record, as
 * an immutable value compared and hashed by both ids.
 */
package app.vault.ui;

/**
 * The local id of an identity that a move recreated, and the id of the new record.
 */
public final class IdentityIdMapping {

    private final long oldIdentityId;

    private final long newIdentityId;

    public IdentityIdMapping(long oldIdentityId, long newIdentityId) {
        this.oldIdentityId = oldIdentityId;
        this.newIdentityId = newIdentityId;
    }

    public final long getOldIdentityId() {
        return oldIdentityId;
    }

    public final long getNewIdentityId() {
        return newIdentityId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IdentityIdMapping)) {
            return false;
        }
        IdentityIdMapping otherMapping = (IdentityIdMapping) other;
        // Equal only when both ids match, so a mapping with its ids swapped is a different value.
        return oldIdentityId == otherMapping.oldIdentityId && newIdentityId == otherMapping.newIdentityId;
    }

    @Override
    public int hashCode() {
        // Swapped pairs hash apart: (1, 2) gives 1*31+2 = 33, while (2, 1) gives 2*31+1 = 63.
        return Long.hashCode(oldIdentityId) * 31 + Long.hashCode(newIdentityId);
    }
}
