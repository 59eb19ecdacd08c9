/*
 * Reads SSH keys from the local database and sends key updates through the sync API. The methods
 * have a coroutine shape but complete without suspending. getStorageKeys also marks each listed
 * key according to whether certificates exist for it.
 */
package app.sync2;

import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import app.ssh.keys.SshKeyItem;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** @noinspection unused*/
public final class SshKeyRepository {

    public @Nullable Object getStorageKeys(@NotNull Continuation $completion) {
        List<SshKeyItem> sshKeys = sshKeyDBAdapter.getStorageKeysItemListView();

        // Runs one certificate query per key, so the cost grows with the number of keys. The
        // selected flag is true for a key with at least one certificate: a key with two
        // certificates is selected, and one with none is not.
        for (SshKeyItem sshKeyItem : sshKeys) {
            List<?> certificates = sshCertificateDBAdapter.getCertificatesBySshKeyId(sshKeyItem.getIdInDatabase());
            sshKeyItem.setSelected(!certificates.isEmpty());
        }
        Intrinsics.checkNotNull(sshKeys);
        return sshKeys;
    }

    public @Nullable Object getSshKeyByLocalId(long localId, @NotNull Continuation $completion) {
        // Looks the key up by its local database id and returns what the adapter gives, without a
        // check.
        return this.sshKeyDBAdapter.getItemByLocalId(localId);
    }

    public @Nullable Object putSshKey(SshKeyDBModel sshKey, @NotNull Continuation $completion) {
        // Only the API adapter is called; the local database is not updated here.
        this.sshKeyApiAdapter.putItem(sshKey);
        return Unit.INSTANCE;
    }

    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final SshKeyApiAdapter sshKeyApiAdapter;
    private final SshCertificateDBAdapter sshCertificateDBAdapter;

    public SshKeyRepository(SshKeyDBAdapter sshKeyDBAdapter, SshKeyApiAdapter sshKeyApiAdapter, SshCertificateDBAdapter sshCertificateDBAdapter) {
        Intrinsics.checkNotNullParameter(sshKeyDBAdapter, "sshKeyDBAdapter");
        Intrinsics.checkNotNullParameter(sshKeyApiAdapter, "sshKeyApiAdapter");
        Intrinsics.checkNotNullParameter(sshCertificateDBAdapter, "sshCertificateDBAdapter");
        this.sshKeyDBAdapter = sshKeyDBAdapter;
        this.sshKeyApiAdapter = sshKeyApiAdapter;
        this.sshCertificateDBAdapter = sshCertificateDBAdapter;
    }
}
