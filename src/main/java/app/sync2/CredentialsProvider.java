package app.sync2;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Identity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the keychain's identities from the local database, each with its SSH key.
 */
public final class CredentialsProvider {

    private final IdentityDBAdapter identityDBAdapter;
    private final SshKeyDBAdapter sshKeyDBAdapter;

    public CredentialsProvider(IdentityDBAdapter identityDBAdapter, SshKeyDBAdapter sshKeyDBAdapter) {
        this.identityDBAdapter = identityDBAdapter;
        this.sshKeyDBAdapter = sshKeyDBAdapter;
    }

    /** Null when no identity has this local id or it is marked deleted. */
    public Identity getIdentity(long id) {
        IdentityDBModel model = identityDBAdapter.getItemByLocalId(id);
        if (model == null || model.getStatus() == SyncableModel.STATUS_DELETED) {
            return null;
        }
        return toIdentity(model);
    }

    public List<Identity> getIdentities() {
        List<Identity> identities = new ArrayList<>();
        for (IdentityDBModel model : identityDBAdapter.getItemListWhichNotDeleted()) {
            identities.add(toIdentity(model));
        }
        return identities;
    }

    private Identity toIdentity(IdentityDBModel model) {
        Identity identity = new Identity(model.getUsername(), model.getPassword(),
                model.getSshKeyId() == null ? null : sshKeyDBAdapter.getItemByLocalId(model.getSshKeyId()),
                model.isVisible());
        identity.setId(model.getIdInDatabase());
        identity.setTitle(model.getTitle());
        identity.setShared(model.isShared());
        identity.setEncryptedWith(model.getEncryptedWith());
        return identity;
    }
}
