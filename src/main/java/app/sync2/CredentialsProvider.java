package app.sync2;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.models.Identity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the keychain's identities from the local database, each with its SSH key.
 */
public final class CredentialsProvider {

    private final HostRepository hostRepository;
    private final IdentityDBAdapter identityDBAdapter;

    public CredentialsProvider(HostRepository hostRepository, IdentityDBAdapter identityDBAdapter) {
        this.hostRepository = hostRepository;
        this.identityDBAdapter = identityDBAdapter;
    }

    /** Null when no identity has this local id or it is marked deleted. */
    public Identity getIdentity(long id) {
        return hostRepository.toIdentity(id);
    }

    public List<Identity> getIdentities() {
        List<Identity> identities = new ArrayList<>();
        for (IdentityDBModel model : identityDBAdapter.getItemListWhichNotDeleted()) {
            identities.add(hostRepository.toIdentity(model));
        }
        return identities;
    }
}
