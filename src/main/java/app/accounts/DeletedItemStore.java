/*
 * Persists one optional numeric id, the last deleted-item id, under the key deleted_item_last_id
 * in the storage's insensitive key-value repository. Reads go through PopupWindowUtils.getLong
 * with null as the default argument. Writes store the value, or remove the key when given null, so
 * a null written here is read back through the same default as a never-set key.
 */
package app.accounts;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.TermiusStorage;

import app.di.KeyValueRepository;
import app.hostmenu.PopupWindowUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeletedItemStore {

    // Always null; used as the default when no id is stored.
    private static final Void noValue = null;

    public static final Companion Companion = new Companion(null);

    public static final int VERSION = 8;

    private final TermiusStorage storage;

    public DeletedItemStore(TermiusStorage storage) {
        Intrinsics.checkNotNullParameter(storage, "termiusStorage");
        this.storage = storage;
    }

    /**
     * Returns whatever getLong yields for the key, with null passed as its default value.
     */
    public final Long getDeletedItemLastId() {
        KeyValueRepository repository = this.storage.getInsensitiveKeyValueRepository();
        Intrinsics.checkNotNullExpressionValue(repository, "getInsensitiveKeyValueRepository(...)");
        return PopupWindowUtils.getLong(repository, "deleted_item_last_id", (Long) (Object) noValue);
    }

    public final void setDeletedItemLastId(Long lastId) {
        SharedPreferences preferences = this.storage.getInsensitiveKeyValueRepository();
        Intrinsics.checkNotNullExpressionValue(preferences, "getInsensitiveKeyValueRepository(...)");
        SharedPreferences.Editor edit = preferences.edit();
        // Null removes the key instead of storing a value, so clearing and never setting look the
        // same to the getter.
        if (lastId != null) {
            edit.putLong("deleted_item_last_id", lastId.longValue());
        } else {
            edit.remove("deleted_item_last_id");
        }
        // apply() makes the change visible to later reads at once and writes it to disk in the
        // background, without reporting failure.
        edit.apply();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
