/*
 * Immutable value object for a multi-key entry, with equals and hashCode over all five fields. The
 * Factory held in the Companion field builds an item from a MultiKeyDBModel. It takes the name
 * from the team name rather than from the model and always sets the type to "ECDSA".
 */
package app.ssh.keys;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SshMultiKeyItem {
    /**
     * Factory's public constructor ignores its DefaultConstructorMarker argument, so passing null
     * is enough.
     */
    public static final Factory Companion = new Factory(null);

    private final long id;
    @NonNull
    private final String name;
    @NonNull
    private final String username;
    @NonNull
    private final String type;

    /**
     * Nullable, unlike the string fields; equals treats two nulls as equal, and hashCode counts
     * null as 0.
     */
    private final Long encryptedWith;

    /**
     * checkNotNullParameter throws for a null name, username or type, so those fields are never
     * null.
     */
    public SshMultiKeyItem(long id, @NonNull String name, @NonNull String username, @NonNull String type, Long encryptedWith) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(type, "type");
        this.id = id;
        this.name = name;
        this.username = username;
        this.type = type;
        this.encryptedWith = encryptedWith;
    }

    @Nullable
    public final Long getEncryptedWith() {
        return encryptedWith;
    }

    public final long getId() {
        return this.id;
    }

    @NonNull
    public final String getName() {
        return this.name;
    }

    @NonNull
    public final String getType() {
        return this.type;
    }

    @NonNull
    public final String getUsername() {
        return this.username;
    }

    /**
     * Folds the fields in declaration order with the factor 31, so equal items, which match on
     * every field, always hash alike.
     */
    public int hashCode() {
        int result = Long.hashCode(this.id);
        result = 31 * result + this.name.hashCode();
        result = 31 * result + this.username.hashCode();
        result = 31 * result + this.type.hashCode();
        result = 31 * result + (encryptedWith == null ? 0 : encryptedWith.hashCode());
        return result;
    }

    public String toString() {
        return "SshMultiKeyItem(id=" + this.id + ", name=" + this.name + ", username=" + this.username + ", type=" + this.type + ", encryptedWith=" + this.encryptedWith + ")";
    }

    /**
     * Fields are compared in declaration order, and encryptedWith is compared with areEqual, which
     * accepts nulls on either side.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SshMultiKeyItem)) {
            return false;
        } else {
            SshMultiKeyItem other = (SshMultiKeyItem)obj;
            if (this.id != other.id) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, other.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.username, other.username)) {
                return false;
            } else if (!Intrinsics.areEqual(this.type, other.type)) {
                return false;
            } else {
                if (!Intrinsics.areEqual(this.encryptedWith, other.encryptedWith)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static final class Factory {
        private Factory() {
        }

        @NonNull
        public final SshMultiKeyItem fromDbModel(@NonNull MultiKeyDBModel dbModel, @NonNull String teamName) {
            Intrinsics.checkNotNullParameter(dbModel, "dbModel");
            Intrinsics.checkNotNullParameter(teamName, "teamName");
            long id = dbModel.getIdInDatabase();
            String dbUsername = dbModel.getUsername();
            String username;
            // A null username becomes "" so that the constructor's non-null check passes.
            if (dbUsername == null) {
                username = "";
            } else {
                username = dbUsername;
            }

            Long encryptedWith = dbModel.getEncryptedWith();
            // The type is fixed to "ECDSA" whatever the model holds.
            return new SshMultiKeyItem(id, teamName, username, "ECDSA", encryptedWith);
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
