/*
 * Builds, over one DatabaseManager, API adapters that wrap its database adapters, plus the host
 * and group-tree repositories, and hands them out beside pass-through getters for the database
 * adapters. getInstance keeps one container per DatabaseManager object: when
 * DatabaseManager.getInstance() yields a different object, the next call builds a new container
 * and publishes it in instance, while reset rebuilds unconditionally. Database adapters are
 * fetched from the manager on every call, whereas API adapters and repositories are fixed at
 * construction and the sync helper is created on first request. SyncEngine and CredentialsProvider
 * objects are new on each call.
 */
package app.di;

import app.sync2.CredentialsProvider;

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalRecordsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter;
import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.PFRulesApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetPackageApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshCertificateApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ProxyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedSshConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedTelnetConfigIdentityApiAdapter;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import app.database.sync.SyncEngine;
import app.sync2.GroupTreeRepository;
import app.sync2.HostRepository;
import core.DatabaseManager;

/**
 * Hands out the local database's adapters, the API adapters that queue local changes for the
 * sync, and the repositories built on them, over the database DatabaseManager opens.
 */
public final class ServiceContainer {

    /** The current container, for Kotlin callers written `ServiceContainer.instance`; built when the app starts. */
    public static volatile ServiceContainer instance;

    /**
     * The manager this container was built over; getInstance compares it by identity with
     * DatabaseManager.getInstance() to decide whether the container is still current, so a
     * different manager object means a new container.
     */
    private final DatabaseManager databaseManager;
    /**
     * This and the API adapter fields below are created once in the constructor, each wrapping the
     * database adapter the manager returned at that moment; a replacing container creates new
     * ones, so callers that kept an adapter from an older container keep the old object.
     */
    private final GroupApiAdapter groupApiAdapter;
    private final HostsApiAdapter hostsApiAdapter;
    private final SshKeyApiAdapter sshKeyApiAdapter;
    private final SshCertificateApiAdapter sshCertificateApiAdapter;
    private final MultiKeyApiAdapter multiKeyApiAdapter;
    private final IdentityApiAdapter identityApiAdapter;
    private final SnippetApiAdapter snippetApiAdapter;
    private final SnippetPackageApiAdapter snippetPackageApiAdapter;
    private final SnippetHostApiAdapter snippetHostApiAdapter;
    private final PFRulesApiAdapter pfRulesApiAdapter;
    private final KnownHostsApiAdapter knownHostsApiAdapter;
    private final TagApiAdapter tagApiAdapter;
    private final TagHostApiAdapter tagHostApiAdapter;
    private final SshConfigIdentityApiAdapter sshConfigIdentityApiAdapter;
    private final TelnetConfigIdentityApiAdapter telnetConfigIdentityApiAdapter;
    private final SharedSshConfigIdentityApiAdapter sharedSshConfigIdentityApiAdapter;
    private final SharedTelnetConfigIdentityApiAdapter sharedTelnetConfigIdentityApiAdapter;
    private final SshConfigApiAdapter sshConfigApiAdapter;
    private final TelnetConfigApiAdapter telnetConfigApiAdapter;
    private final ProxyApiAdapter proxyApiAdapter;
    /**
     * One repository shared by getSyncRepository, getHostDBRepository and every
     * CredentialsProvider this container creates.
     */
    private final HostRepository hostRepository;
    /**
     * Holds the same GroupApiAdapter instance that getGroupApiAdapter returns.
     */
    private final GroupTreeRepository groupTreeRepository;
    /**
     * Null until getSyncServiceHelper first runs; volatile so the unlocked first check there sees
     * a fully built helper once another thread has published it.
     */
    private volatile SyncServiceHelper syncServiceHelper;

    /**
     * Private: containers come only from getInstance and reset, which decide when the current one
     * is replaced. Field order matters where one object feeds another: groupApiAdapter is assigned
     * before groupTreeRepository, which takes it.
     */
    private ServiceContainer(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
        groupApiAdapter = new GroupApiAdapter(databaseManager.getGroupDBAdapter());
        hostsApiAdapter = new HostsApiAdapter(databaseManager.getHostDBAdapter());
        sshKeyApiAdapter = new SshKeyApiAdapter(databaseManager.getSshKeyDBAdapter());
        sshCertificateApiAdapter = new SshCertificateApiAdapter(databaseManager.getSshCertificateDBAdapter());
        multiKeyApiAdapter = new MultiKeyApiAdapter(databaseManager.getMultiKeyDBAdapter());
        identityApiAdapter = new IdentityApiAdapter(databaseManager.getIdentityDBAdapter());
        snippetApiAdapter = new SnippetApiAdapter(databaseManager.getSnippetDBAdapter());
        snippetPackageApiAdapter = new SnippetPackageApiAdapter(databaseManager.getSnippetPackageDBAdapter());
        snippetHostApiAdapter = new SnippetHostApiAdapter(databaseManager.getSnippetHostDBAdapter());
        pfRulesApiAdapter = new PFRulesApiAdapter(databaseManager.getPfRulesDBAdapter());
        knownHostsApiAdapter = new KnownHostsApiAdapter(databaseManager.getKnownHostsDBAdapter());
        tagApiAdapter = new TagApiAdapter(databaseManager.getTagDBAdapter());
        tagHostApiAdapter = new TagHostApiAdapter(databaseManager.getTagHostDBAdapter());
        sshConfigIdentityApiAdapter = new SshConfigIdentityApiAdapter(databaseManager.getSshConfigIdentityDBAdapter());
        telnetConfigIdentityApiAdapter = new TelnetConfigIdentityApiAdapter(databaseManager.getTelnetConfigIdentityDBAdapter());
        sharedSshConfigIdentityApiAdapter = new SharedSshConfigIdentityApiAdapter(databaseManager.getSharedSshConfigIdentityDBAdapter());
        sharedTelnetConfigIdentityApiAdapter = new SharedTelnetConfigIdentityApiAdapter(databaseManager.getSharedTelnetConfigIdentityDBAdapter());
        sshConfigApiAdapter = new SshConfigApiAdapter(databaseManager.getSshConfigDBAdapter());
        telnetConfigApiAdapter = new TelnetConfigApiAdapter(databaseManager.getTelnetConfigDBAdapter());
        proxyApiAdapter = new ProxyApiAdapter(databaseManager.getProxyDBAdapter());
        // The host repository gets only database adapters, thirteen of them, straight from the
        // manager rather than the API adapters built above.
        hostRepository = new HostRepository(databaseManager.getHostDBAdapter(), databaseManager.getGroupDBAdapter(),
                databaseManager.getLocalConfigDBAdapter(), databaseManager.getSshConfigDBAdapter(),
                databaseManager.getSshConfigIdentityDBAdapter(), databaseManager.getTelnetConfigDBAdapter(),
                databaseManager.getTelnetConfigIdentityDBAdapter(), databaseManager.getIdentityDBAdapter(),
                databaseManager.getSshKeyDBAdapter(), databaseManager.getProxyDBAdapter(),
                databaseManager.getSnippetDBAdapter(), databaseManager.getSharedSshConfigIdentityDBAdapter(),
                databaseManager.getSharedTelnetConfigIdentityDBAdapter());
        // The IO dispatcher is read from ServiceLocator at construction, where it is
        // Dispatchers.IO, so building a container touches ServiceLocator.
        groupTreeRepository = new GroupTreeRepository(databaseManager.getGroupDBAdapter(), groupApiAdapter,
                databaseManager.getHostDBAdapter(), ServiceLocator.INSTANCE.getIoDispatcher());
    }

    /**
     * Double-checked locking keyed on the manager: if instance is set and was built over the same
     * DatabaseManager object, it is returned without the lock; otherwise the check repeats under
     * the class lock, so when two threads both see a stale container only the first builds and the
     * second reuses it. Example: after the manager object changes from A to B, the first call
     * builds a container over B and later calls return it directly.
     */
    public static ServiceContainer getInstance() {
        // Fetched once, so both checks and the new container use the same manager even if
        // DatabaseManager.getInstance() changes during the call.
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        // Volatile read into a local so each check works on one consistent value.
        ServiceContainer result = instance;
        if (result == null || result.databaseManager != databaseManager) {
            synchronized (ServiceContainer.class) {
                result = instance;
                if (result == null || result.databaseManager != databaseManager) {
                    result = new ServiceContainer(databaseManager);
                    // Published only after construction finishes; because the field is volatile,
                    // other threads' unlocked reads see the complete container.
                    instance = result;
                }
            }
        }
        // Returns the local rather than rereading instance, so the caller gets the container
        // matching the manager it checked even if reset replaces instance meanwhile.
        return result;
    }

    /**
     * Another name for getInstance, with the same reuse and rebuild rules.
     */
    public static ServiceContainer provideContainer() {
        return getInstance();
    }

    /** Builds the container again over the open database (after sign-out). */
    public static synchronized void reset() {
        // Takes the same class lock as getInstance's inner block, so the two never build at once.
        // Unlike getInstance it builds even when the manager is unchanged, so adapters,
        // repositories and the sync helper are all new afterwards, while code holding the previous
        // container keeps its objects.
        instance = new ServiceContainer(DatabaseManager.getInstance());
    }

    /**
     * Database adapter getters look the adapter up on the manager at every call instead of keeping
     * it in a field, so they follow whatever that manager returns.
     */
    public GroupDBAdapter getGroupDBAdapter() {
        return databaseManager.getGroupDBAdapter();
    }
    /**
     * The Db-spelled getters here and below forward to the DBAdapter-spelled ones and return the
     * same lookup.
     */
    public GroupDBAdapter getGroupDbAdapter() {
        return getGroupDBAdapter();
    }
    public HostsDBAdapter getHostDBAdapter() {
        return databaseManager.getHostDBAdapter();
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
    public SshCertificateDBAdapter getCertificateDbAdapter() {
        return getSshCertificateDBAdapter();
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
    public SnippetPackageDBAdapter getSnippetPackageDBAdapter() {
        return databaseManager.getSnippetPackageDBAdapter();
    }
    public SnippetPackageDBAdapter getSnippetPackageDbAdapter() {
        return getSnippetPackageDBAdapter();
    }
    public SnippetHostDBAdapter getSnippetHostDBAdapter() {
        return databaseManager.getSnippetHostDBAdapter();
    }
    public SnippetHostDBAdapter getSnippetHostDbAdapter() {
        return getSnippetHostDBAdapter();
    }
    /**
     * Written fully qualified because ShortcutsTrainDBAdapter is not among the imports; it has no
     * alias form.
     */
    public com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter getShortcutsTrainDBAdapter() {
        return databaseManager.getShortcutsTrainDBAdapter();
    }
    public CompletionDBAdapter getCompletionDBAdapter() {
        return databaseManager.getCompletionDBAdapter();
    }
    public PFRulesDBAdapter getPfRulesDBAdapter() {
        return databaseManager.getPfRulesDBAdapter();
    }
    public PFRulesDBAdapter getPfRulesDbAdapter() {
        return getPfRulesDBAdapter();
    }
    /**
     * Same lookup as getPfRulesDBAdapter under a third name.
     */
    public PFRulesDBAdapter getPortForwardingDBAdapter() {
        return getPfRulesDBAdapter();
    }
    public KnownHostsDBAdapter getKnownHostsDBAdapter() {
        return databaseManager.getKnownHostsDBAdapter();
    }
    public KnownHostsDBAdapter getKnownHostsDbAdapter() {
        return getKnownHostsDBAdapter();
    }
    /**
     * Singular spelling that forwards to getKnownHostsDBAdapter.
     */
    public KnownHostsDBAdapter getKnownHostDBAdapter() {
        return getKnownHostsDBAdapter();
    }
    public ProxyDBAdapter getProxyDBAdapter() {
        return databaseManager.getProxyDBAdapter();
    }
    public ProxyDBAdapter getProxyDbAdapter() {
        return getProxyDBAdapter();
    }
    public TagDBAdapter getTagDBAdapter() {
        return databaseManager.getTagDBAdapter();
    }
    public TagDBAdapter getTagDbAdapter() {
        return getTagDBAdapter();
    }
    public TagHostDBAdapter getTagHostDBAdapter() {
        return databaseManager.getTagHostDBAdapter();
    }
    public TagHostDBAdapter getTagHostDbAdapter() {
        return getTagHostDBAdapter();
    }
    public ChainHostsDBAdapter getChainHostsDBAdapter() {
        return databaseManager.getChainHostsDBAdapter();
    }
    public ChainHostsDBAdapter getChainHostsDbAdapter() {
        return getChainHostsDBAdapter();
    }
    /**
     * Singular spelling that forwards to getChainHostsDBAdapter.
     */
    public ChainHostsDBAdapter getChainHostDBAdapter() {
        return getChainHostsDBAdapter();
    }
    public SshConfigDBAdapter getSshConfigDBAdapter() {
        return databaseManager.getSshConfigDBAdapter();
    }
    public SshConfigDBAdapter getSshConfigDbAdapter() {
        return getSshConfigDBAdapter();
    }
    public TelnetConfigDBAdapter getTelnetConfigDBAdapter() {
        return databaseManager.getTelnetConfigDBAdapter();
    }
    public TelnetConfigDBAdapter getTelnetConfigDbAdapter() {
        return getTelnetConfigDBAdapter();
    }
    public SshConfigIdentityDBAdapter getSshConfigIdentityDBAdapter() {
        return databaseManager.getSshConfigIdentityDBAdapter();
    }
    public SshConfigIdentityDBAdapter getSshConfigIdentityDbAdapter() {
        return getSshConfigIdentityDBAdapter();
    }
    public TelnetConfigIdentityDBAdapter getTelnetConfigIdentityDBAdapter() {
        return databaseManager.getTelnetConfigIdentityDBAdapter();
    }
    public TelnetConfigIdentityDBAdapter getTelnetConfigIdentityDbAdapter() {
        return getTelnetConfigIdentityDBAdapter();
    }
    public SharedSshConfigIdentityDBAdapter getSharedSshConfigIdentityDBAdapter() {
        return databaseManager.getSharedSshConfigIdentityDBAdapter();
    }
    public SharedSshConfigIdentityDBAdapter getSharedSshConfigIdentityDbAdapter() {
        return getSharedSshConfigIdentityDBAdapter();
    }
    public SharedTelnetConfigIdentityDBAdapter getSharedTelnetConfigIdentityDBAdapter() {
        return databaseManager.getSharedTelnetConfigIdentityDBAdapter();
    }
    public SharedTelnetConfigIdentityDBAdapter getSharedTelnetConfigIdentityDbAdapter() {
        return getSharedTelnetConfigIdentityDBAdapter();
    }
    /**
     * Has no API adapter in this container; the constructor passes it only to the host repository.
     */
    public LocalConfigDBAdapter getLocalConfigDBAdapter() {
        return databaseManager.getLocalConfigDBAdapter();
    }
    /**
     * This and the next six getters share the LocalRecordsDBAdapter type, so a caller must pick
     * the table by method, not by type; none of them has an API adapter here.
     */
    public LocalRecordsDBAdapter getSettingsDBAdapter() {
        return databaseManager.getSettingsDBAdapter();
    }
    public LocalRecordsDBAdapter getSettingsHistoryDBAdapter() {
        return databaseManager.getSettingsHistoryDBAdapter();
    }
    public LocalRecordsDBAdapter getPublicKeyDBAdapter() {
        return databaseManager.getPublicKeyDBAdapter();
    }
    public LocalRecordsDBAdapter getCacheDBAdapter() {
        return databaseManager.getCacheDBAdapter();
    }
    public LocalRecordsDBAdapter getHistoryDBAdapter() {
        return databaseManager.getHistoryDBAdapter();
    }
    public LocalRecordsDBAdapter getSessionLogDBAdapter() {
        return databaseManager.getSessionLogDBAdapter();
    }
    public LocalRecordsDBAdapter getEnvironmentVariableDBAdapter() {
        return databaseManager.getEnvironmentVariableDBAdapter();
    }
    /**
     * API adapter getters return the field built in the constructor, so repeated calls on one
     * container give the same object.
     */
    public GroupApiAdapter getGroupApiAdapter() {
        return groupApiAdapter;
    }
    public HostsApiAdapter getHostsApiAdapter() {
        return hostsApiAdapter;
    }
    public SshKeyApiAdapter getSshKeyApiAdapter() {
        return sshKeyApiAdapter;
    }
    /**
     * A database adapter getter placed among the API ones; like the others it asks the manager on
     * each call.
     */
    public MultiKeyDBAdapter getMultiKeyDBAdapter() {
        return databaseManager.getMultiKeyDBAdapter();
    }

    /**
     * Built over the multi-key database adapter the manager returned when the container was
     * created.
     */
    public MultiKeyApiAdapter getMultiKeyApiAdapter() {
        return multiKeyApiAdapter;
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
    public SnippetPackageApiAdapter getSnippetPackageApiAdapter() {
        return snippetPackageApiAdapter;
    }
    public SnippetHostApiAdapter getSnippetHostApiAdapter() {
        return snippetHostApiAdapter;
    }
    public PFRulesApiAdapter getPfRulesApiAdapter() {
        return pfRulesApiAdapter;
    }
    public KnownHostsApiAdapter getKnownHostsApiAdapter() {
        return knownHostsApiAdapter;
    }
    public TagApiAdapter getTagApiAdapter() {
        return tagApiAdapter;
    }
    public TagHostApiAdapter getTagHostApiAdapter() {
        return tagHostApiAdapter;
    }
    public SshConfigIdentityApiAdapter getSshConfigIdentityApiAdapter() {
        return sshConfigIdentityApiAdapter;
    }
    public TelnetConfigIdentityApiAdapter getTelnetConfigIdentityApiAdapter() {
        return telnetConfigIdentityApiAdapter;
    }
    public SharedSshConfigIdentityApiAdapter getSharedSshConfigIdentityApiAdapter() {
        return sharedSshConfigIdentityApiAdapter;
    }
    public SharedTelnetConfigIdentityApiAdapter getSharedTelnetConfigIdentityApiAdapter() {
        return sharedTelnetConfigIdentityApiAdapter;
    }
    public SshConfigApiAdapter getSshConfigApiAdapter() {
        return sshConfigApiAdapter;
    }
    public TelnetConfigApiAdapter getTelnetConfigApiAdapter() {
        return telnetConfigApiAdapter;
    }
    public ProxyApiAdapter getProxyApiAdapter() {
        return proxyApiAdapter;
    }

    /**
     * Both names return the one hostRepository field.
     */
    public HostRepository getSyncRepository() {
        return hostRepository;
    }

    public HostRepository getHostDBRepository() {
        return hostRepository;
    }

    /**
     * The group tree repository built in the constructor with groupApiAdapter and the host
     * adapter.
     */
    public GroupTreeRepository getGroupDBRepository() {
        return groupTreeRepository;
    }

    /**
     * Creates a new SyncEngine on every call over the helper the caller passes, which need not be
     * this container's getSyncServiceHelper; nothing is cached.
     */
    public SyncEngine getSyncEngine(SyncServiceHelper syncServiceHelper) {
        return new SyncEngine(syncServiceHelper);
    }

    /** The host manager the key editors hand host changes to; it runs them through the sync. */
    public SyncEngine getHostManager(SyncServiceHelper syncServiceHelper) {
        // Same as getSyncEngine, so each call returns a separate engine.
        return getSyncEngine(syncServiceHelper);
    }

    /** Runs the sync against the server ServiceLocator's API client factory points at. */
    public SyncServiceHelper getSyncServiceHelper() {
        // Double-checked locking on this container rather than the class, so containers build
        // their helpers independently; the first caller creates it and later calls skip the lock.
        if (syncServiceHelper == null) {
            synchronized (this) {
                if (syncServiceHelper == null) {
                    // The factory is read once here. ServiceLocator hands out a new factory when
                    // the stored sync address changes, but this helper keeps the one it got until
                    // the container itself is replaced by getInstance or reset.
                    syncServiceHelper = new SyncServiceHelper(ServiceLocator.INSTANCE.getSyncApiClientFactory());
                }
            }
        }
        return syncServiceHelper;
    }

    /**
     * Alias of getSyncServiceHelper, sharing its one helper per container.
     */
    public SyncServiceHelper getSyncManager() {
        return getSyncServiceHelper();
    }

    public CredentialsProvider getCredentialsProvider() {
        // A new provider per call, each sharing this container's hostRepository and the identity
        // adapter looked up now.
        return new CredentialsProvider(hostRepository, databaseManager.getIdentityDBAdapter());
    }
}
