package app.di;

import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshCertificateApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;

import app.sync2.HostRepository;
import core.DatabaseManager;

/**
 * Hands out the local database's adapters, the API adapters that queue local changes for the
 * sync, and the repositories built on them. The database must be open (DatabaseManager.init).
 */
public final class ServiceContainer {

    private static volatile ServiceContainer instance;

    private final DatabaseManager databaseManager;
    private final GroupApiAdapter groupApiAdapter;
    private final HostsApiAdapter hostsApiAdapter;
    private final SshKeyApiAdapter sshKeyApiAdapter;
    private final SshCertificateApiAdapter sshCertificateApiAdapter;
    private final IdentityApiAdapter identityApiAdapter;
    private final SnippetApiAdapter snippetApiAdapter;
    private final HostRepository hostRepository;

    private ServiceContainer(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
        groupApiAdapter = new GroupApiAdapter(databaseManager.getGroupDBAdapter());
        hostsApiAdapter = new HostsApiAdapter(databaseManager.getHostsDBAdapter());
        sshKeyApiAdapter = new SshKeyApiAdapter(databaseManager.getSshKeyDBAdapter());
        sshCertificateApiAdapter = new SshCertificateApiAdapter(databaseManager.getSshCertificateDBAdapter());
        identityApiAdapter = new IdentityApiAdapter(databaseManager.getIdentityDBAdapter());
        snippetApiAdapter = new SnippetApiAdapter(databaseManager.getSnippetDBAdapter());
        hostRepository = new HostRepository(databaseManager.getHostsDBAdapter(), databaseManager.getGroupDBAdapter());
    }

    public static ServiceContainer getInstance() {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        ServiceContainer result = instance;
        if (result == null || result.databaseManager != databaseManager) {
            synchronized (ServiceContainer.class) {
                result = instance;
                if (result == null || result.databaseManager != databaseManager) {
                    result = new ServiceContainer(databaseManager);
                    instance = result;
                }
            }
        }
        return result;
    }

    public static ServiceContainer provideContainer() {
        return getInstance();
    }

    /** Drops the container, so the next getInstance() builds everything again (after sign-out). */
    public static synchronized void reset() {
        instance = null;
    }

    public GroupDBAdapter getGroupDBAdapter() {
        return databaseManager.getGroupDBAdapter();
    }

    public GroupDBAdapter getGroupDbAdapter() {
        return getGroupDBAdapter();
    }

    public HostsDBAdapter getHostDBAdapter() {
        return databaseManager.getHostsDBAdapter();
    }

    public HostsDBAdapter getHostsDbAdapter() {
        return getHostDBAdapter();
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return databaseManager.getSshKeyDBAdapter();
    }

    public SshKeyDBAdapter getSshKeyDbAdapter() {
        return getSshKeyDBAdapter();
    }

    public SshCertificateDBAdapter getSshCertificateDBAdapter() {
        return databaseManager.getSshCertificateDBAdapter();
    }

    public IdentityDBAdapter getIdentityDBAdapter() {
        return databaseManager.getIdentityDBAdapter();
    }

    public IdentityDBAdapter getIdentityDbAdapter() {
        return getIdentityDBAdapter();
    }

    public SnippetDBAdapter getSnippetDBAdapter() {
        return databaseManager.getSnippetDBAdapter();
    }

    public SnippetDBAdapter getSnippetDbAdapter() {
        return getSnippetDBAdapter();
    }

    public CompletionDBAdapter getCompletionDBAdapter() {
        return databaseManager.getCompletionDBAdapter();
    }

    public GroupApiAdapter getGroupApiAdapter() {
        return groupApiAdapter;
    }

    public HostsApiAdapter getHostsApiAdapter() {
        return hostsApiAdapter;
    }

    public SshKeyApiAdapter getSshKeyApiAdapter() {
        return sshKeyApiAdapter;
    }

    public SshCertificateApiAdapter getSshCertificateApiAdapter() {
        return sshCertificateApiAdapter;
    }

    public IdentityApiAdapter getIdentityApiAdapter() {
        return identityApiAdapter;
    }

    public SnippetApiAdapter getSnippetApiAdapter() {
        return snippetApiAdapter;
    }

    public HostRepository getSyncRepository() {
        return hostRepository;
    }

    public HostRepository getHostDBRepository() {
        return hostRepository;
    }
}
