/*
 * Result of an identity migration: the list of identity id mappings plus the new id of the last
 * recreated SSH key. Equality, hash and the text form all cover both fields.
 */
package app.vault.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class RecreatedCredentialsInfo {

    /**
     * Holds IdentityIdMapping entries; the constructor stores the list it is given, not a copy.
     */
    private final ArrayList recreatedIdentitiesId;

    /**
     * Null when no key was recreated or when migration was skipped.
     */
    private final Long recreatedSshKeyId;

    public RecreatedCredentialsInfo(ArrayList recreatedIdentitiesId, Long recreatedSshKeyId) {
        Intrinsics.checkNotNullParameter(recreatedIdentitiesId, "recreatedIdentitiesId");
        this.recreatedIdentitiesId = recreatedIdentitiesId;
        this.recreatedSshKeyId = recreatedSshKeyId;
    }

    public final ArrayList getRecreatedIdentitiesId() {
        return recreatedIdentitiesId;
    }

    public final Long getRecreatedSshKeyId() {
        return recreatedSshKeyId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecreatedCredentialsInfo)) {
            return false;
        }
        RecreatedCredentialsInfo otherInfo = (RecreatedCredentialsInfo) other;
        if (!Intrinsics.areEqual(recreatedIdentitiesId, otherInfo.recreatedIdentitiesId)) {
            return false;
        }
        if (!Intrinsics.areEqual(recreatedSshKeyId, otherInfo.recreatedSshKeyId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For example, with a list hash h and a null key id the result is 31h; a non-null id adds
        // its Long hash.
        int hashCode = recreatedIdentitiesId.hashCode() * 31;
        Long l = recreatedSshKeyId;
        return hashCode + (l == null ? 0 : l.hashCode());
    }

    @Override
    public String toString() {
        return "RecreatedCredentialsInfo(recreatedIdentitiesId=" + recreatedIdentitiesId + ", recreatedSshKeyId=" + recreatedSshKeyId + ")";
    }
}
