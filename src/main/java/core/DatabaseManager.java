/*
 * A process-wide singleton held in a volatile field. getInstance reads it without locking and
 * calls the synchronized init only when it is missing or belongs to a context other than the
 * running application. Each instance wraps one SQLiteOpenHelper on ssh_client.db and its own set
 * of table adapters. The tables list drives schema creation when the file is first made.
 * getDatabase opens the file lazily, so no disk work happens until the first caller asks for it.
 */
package core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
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
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * The one place that opens the local database of hosts, groups, keys, identities, snippets,
 * rules and known hosts, and holds one adapter per table. It is opened for the running
 * application on first use; {@link #init(Context)} opens it for another context.
 */
public final class DatabaseManager {

    /**
     * This is the file name under the application's databases directory. Changing it starts from
     * an empty database.
     */
    public static final String DATABASE_NAME = "ssh_client.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. While it is 1, only
     * onCreate runs, and only for a new file.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * The field is volatile so that a manager set under the lock in init is seen fully built by
     * getInstance's unlocked read on another thread.
     */
    private static volatile DatabaseManager instance;

    /**
     * This is the application context, kept for the identity checks in init and getInstance.
     * Holding it does not keep an activity alive.
     */
    private final Context context;
    /**
     * The helper is created in the constructor but opened only by getDatabase. It is closed when
     * init replaces this manager.
     */
    private final SQLiteOpenHelper openHelper;

    /**
     * Each adapter is made once per manager, so a manager rebuilt by init comes with new adapter
     * objects.
     */
    private final GroupDBAdapter groupDBAdapter = new GroupDBAdapter();
    private final HostsDBAdapter hostDBAdapter = new HostsDBAdapter();
    private final SshKeyDBAdapter sshKeyDBAdapter = new SshKeyDBAdapter();
    private final SshCertificateDBAdapter sshCertificateDBAdapter = new SshCertificateDBAdapter();
    private final MultiKeyDBAdapter multiKeyDBAdapter = new MultiKeyDBAdapter();
    private final IdentityDBAdapter identityDBAdapter = new IdentityDBAdapter();
    private final SnippetDBAdapter snippetDBAdapter = new SnippetDBAdapter();
    private final SnippetPackageDBAdapter snippetPackageDBAdapter = new SnippetPackageDBAdapter();
    private final SnippetHostDBAdapter snippetHostDBAdapter = new SnippetHostDBAdapter();
    private final CompletionDBAdapter completionDBAdapter = new CompletionDBAdapter();
    private final PFRulesDBAdapter pfRulesDBAdapter = new PFRulesDBAdapter();
    private final KnownHostsDBAdapter knownHostsDBAdapter = new KnownHostsDBAdapter();
    private final ProxyDBAdapter proxyDBAdapter = new ProxyDBAdapter();
    private final TagDBAdapter tagDBAdapter = new TagDBAdapter();
    private final TagHostDBAdapter tagHostDBAdapter = new TagHostDBAdapter();
    private final ChainHostsDBAdapter chainHostsDBAdapter = new ChainHostsDBAdapter();
    private final SshConfigDBAdapter sshConfigDBAdapter = new SshConfigDBAdapter();
    private final TelnetConfigDBAdapter telnetConfigDBAdapter = new TelnetConfigDBAdapter();
    private final SshConfigIdentityDBAdapter sshConfigIdentityDBAdapter = new SshConfigIdentityDBAdapter();
    private final TelnetConfigIdentityDBAdapter telnetConfigIdentityDBAdapter = new TelnetConfigIdentityDBAdapter();
    private final SharedSshConfigIdentityDBAdapter sharedSshConfigIdentityDBAdapter = new SharedSshConfigIdentityDBAdapter();
    private final SharedTelnetConfigIdentityDBAdapter sharedTelnetConfigIdentityDBAdapter = new SharedTelnetConfigIdentityDBAdapter();
    private final LocalConfigDBAdapter localConfigDBAdapter = new LocalConfigDBAdapter();
    /**
     * One class serves several adapters here, told apart only by the string each one gets.
     */
    private final LocalRecordsDBAdapter settingsDBAdapter = new LocalRecordsDBAdapter("settings");
    private final LocalRecordsDBAdapter settingsHistoryDBAdapter = new LocalRecordsDBAdapter("settings_history");
    private final LocalRecordsDBAdapter publicKeyDBAdapter = new LocalRecordsDBAdapter("public_keys");
    private final LocalRecordsDBAdapter cacheDBAdapter = new LocalRecordsDBAdapter("cache");
    private final LocalRecordsDBAdapter historyDBAdapter = new LocalRecordsDBAdapter("history");
    private final LocalRecordsDBAdapter sessionLogDBAdapter = new LocalRecordsDBAdapter("session_logs");
    private final LocalRecordsDBAdapter environmentVariableDBAdapter = new LocalRecordsDBAdapter("environment_variables");
    private final ShortcutsTrainDBAdapter shortcutsTrainDBAdapter = new ShortcutsTrainDBAdapter();

    /**
     * Field initializers run in the order written, so this list must stay below the adapters it
     * names or it would hold nulls. Its order is the order in which onCreate creates the tables,
     * with multiKeyDBAdapter last although its field is declared earlier.
     */
    private final List<DbAdapterAbstract<?>> tables = Arrays.asList(groupDBAdapter, hostDBAdapter, sshKeyDBAdapter, sshCertificateDBAdapter, identityDBAdapter, snippetDBAdapter, snippetPackageDBAdapter, snippetHostDBAdapter, completionDBAdapter, pfRulesDBAdapter, knownHostsDBAdapter, proxyDBAdapter, tagDBAdapter, tagHostDBAdapter, chainHostsDBAdapter, sshConfigDBAdapter, telnetConfigDBAdapter, sshConfigIdentityDBAdapter, telnetConfigIdentityDBAdapter, sharedSshConfigIdentityDBAdapter, sharedTelnetConfigIdentityDBAdapter, localConfigDBAdapter, settingsDBAdapter, settingsHistoryDBAdapter, publicKeyDBAdapter, cacheDBAdapter, historyDBAdapter, sessionLogDBAdapter, environmentVariableDBAdapter, shortcutsTrainDBAdapter, multiKeyDBAdapter);

    private DatabaseManager(Context context) {
        this.context = context;
        // Constructing the helper does not open the file; that waits for getDatabase.
        this.openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // This runs once, on the first open of a file that does not exist yet, inside the
                // helper's transaction. Every table in the tables list is created here.
                for (DbAdapterAbstract<?> table : tables) {
                    table.createTable(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Opens the database for the context's application; a call with another application reopens it. */
    public static synchronized void init(Context context) {
        // Keying on the application context means calls made from an activity and from the
        // application reuse the same manager.
        Context appContext = context.getApplicationContext();
        // The comparison is by identity: the same application object means the open manager is
        // kept.
        if (instance != null && instance.context == appContext) {
            return;
        }
        if (instance != null) {
            // The old helper is closed before it is dropped, so its open connection does not
            // linger. Database objects taken from it earlier are closed too.
            instance.openHelper.close();
        }
        instance = new DatabaseManager(appContext);
    }

    /** The database of the running application, opened on first use. */
    public static DatabaseManager getInstance() {
        // A single volatile read goes into a local, so the check and the return see the same
        // manager.
        DatabaseManager result = instance;
        // A manager opened by init for another context is replaced here with one for the running
        // application, which closes the other.
        if (result == null || result.context != TermiusApplication.getInstance()) {
            // init is synchronized, so when two threads both see a missing manager it is created
            // only once; the second thread finds it already matching.
            init(TermiusApplication.getInstance());
            // The field is read again because init may have replaced it.
            result = instance;
        }
        return result;
    }

    /**
     * Returns the application context the database was opened with, not the caller's context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Opens or creates the file on the first call, running onCreate for a new file, so that call
     * does disk work and belongs off the main thread. Later calls return the already open
     * database.
     */
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    /**
     * Adapter getters return this manager's fields. A caller that keeps an adapter across an init
     * keeps the old manager's adapter.
     */
    public GroupDBAdapter getGroupDBAdapter() {
        return groupDBAdapter;
    }

    public HostsDBAdapter getHostDBAdapter() {
        return hostDBAdapter;
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return sshKeyDBAdapter;
    }

    public MultiKeyDBAdapter getMultiKeyDBAdapter() {
        return multiKeyDBAdapter;
    }

    public SshCertificateDBAdapter getSshCertificateDBAdapter() {
        return sshCertificateDBAdapter;
    }

    public IdentityDBAdapter getIdentityDBAdapter() {
        return identityDBAdapter;
    }

    public SnippetDBAdapter getSnippetDBAdapter() {
        return snippetDBAdapter;
    }

    public SnippetPackageDBAdapter getSnippetPackageDBAdapter() {
        return snippetPackageDBAdapter;
    }

    public SnippetHostDBAdapter getSnippetHostDBAdapter() {
        return snippetHostDBAdapter;
    }

    public ShortcutsTrainDBAdapter getShortcutsTrainDBAdapter() {
        return shortcutsTrainDBAdapter;
    }

    public CompletionDBAdapter getCompletionDBAdapter() {
        return completionDBAdapter;
    }

    public PFRulesDBAdapter getPfRulesDBAdapter() {
        return pfRulesDBAdapter;
    }

    public KnownHostsDBAdapter getKnownHostsDBAdapter() {
        return knownHostsDBAdapter;
    }

    public ProxyDBAdapter getProxyDBAdapter() {
        return proxyDBAdapter;
    }

    public TagDBAdapter getTagDBAdapter() {
        return tagDBAdapter;
    }

    public TagHostDBAdapter getTagHostDBAdapter() {
        return tagHostDBAdapter;
    }

    public ChainHostsDBAdapter getChainHostsDBAdapter() {
        return chainHostsDBAdapter;
    }

    public SshConfigDBAdapter getSshConfigDBAdapter() {
        return sshConfigDBAdapter;
    }

    public TelnetConfigDBAdapter getTelnetConfigDBAdapter() {
        return telnetConfigDBAdapter;
    }

    public SshConfigIdentityDBAdapter getSshConfigIdentityDBAdapter() {
        return sshConfigIdentityDBAdapter;
    }

    public TelnetConfigIdentityDBAdapter getTelnetConfigIdentityDBAdapter() {
        return telnetConfigIdentityDBAdapter;
    }

    /**
     * The shared config identity adapters sit beside the plain ones in tables, so both kinds of
     * link table are created together.
     */
    public SharedSshConfigIdentityDBAdapter getSharedSshConfigIdentityDBAdapter() {
        return sharedSshConfigIdentityDBAdapter;
    }

    public SharedTelnetConfigIdentityDBAdapter getSharedTelnetConfigIdentityDBAdapter() {
        return sharedTelnetConfigIdentityDBAdapter;
    }

    public LocalConfigDBAdapter getLocalConfigDBAdapter() {
        return localConfigDBAdapter;
    }

    /**
     * These getters all hand out LocalRecordsDBAdapter objects, so a caller must pick the getter
     * for the table it means; the type alone does not tell them apart.
     */
    public LocalRecordsDBAdapter getSettingsDBAdapter() {
        return settingsDBAdapter;
    }

    public LocalRecordsDBAdapter getSettingsHistoryDBAdapter() {
        return settingsHistoryDBAdapter;
    }

    public LocalRecordsDBAdapter getPublicKeyDBAdapter() {
        return publicKeyDBAdapter;
    }

    public LocalRecordsDBAdapter getCacheDBAdapter() {
        return cacheDBAdapter;
    }

    public LocalRecordsDBAdapter getHistoryDBAdapter() {
        return historyDBAdapter;
    }

    public LocalRecordsDBAdapter getSessionLogDBAdapter() {
        return sessionLogDBAdapter;
    }

    public LocalRecordsDBAdapter getEnvironmentVariableDBAdapter() {
        return environmentVariableDBAdapter;
    }
}
