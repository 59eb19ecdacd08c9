package core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * The one place that opens the local database of hosts, groups, keys, identities and snippets,
 * and holds one adapter per table. The application calls {@link #init(Context)} when it starts.
 */
public final class DatabaseManager {

    public static final String DATABASE_NAME = "ssh_client.db";
    public static final int DATABASE_VERSION = 1;

    private static volatile DatabaseManager instance;

    private final Context context;
    private final SQLiteOpenHelper openHelper;

    private final GroupDBAdapter groupDBAdapter = new GroupDBAdapter();
    private final HostsDBAdapter hostsDBAdapter = new HostsDBAdapter();
    private final SshKeyDBAdapter sshKeyDBAdapter = new SshKeyDBAdapter();
    private final SshCertificateDBAdapter sshCertificateDBAdapter = new SshCertificateDBAdapter();
    private final IdentityDBAdapter identityDBAdapter = new IdentityDBAdapter();
    private final SnippetDBAdapter snippetDBAdapter = new SnippetDBAdapter();
    private final CompletionDBAdapter completionDBAdapter = new CompletionDBAdapter();

    private final List<DbAdapterAbstract<?>> tables = Arrays.asList(groupDBAdapter, hostsDBAdapter,
            sshKeyDBAdapter, sshCertificateDBAdapter, identityDBAdapter, snippetDBAdapter, completionDBAdapter);

    private DatabaseManager(Context context) {
        this.context = context;
        this.openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (DbAdapterAbstract<?> table : tables) {
                    table.createTable(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Opens the database for the application; a later call with another application reopens it. */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance != null && instance.context == appContext) {
            return;
        }
        if (instance != null) {
            instance.openHelper.close();
        }
        instance = new DatabaseManager(appContext);
    }

    public static DatabaseManager getInstance() {
        DatabaseManager result = instance;
        if (result == null) {
            throw new IllegalStateException("DatabaseManager.init(context) has not been called");
        }
        return result;
    }

    public Context getContext() {
        return context;
    }

    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    public GroupDBAdapter getGroupDBAdapter() {
        return groupDBAdapter;
    }

    public HostsDBAdapter getHostsDBAdapter() {
        return hostsDBAdapter;
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return sshKeyDBAdapter;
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

    public CompletionDBAdapter getCompletionDBAdapter() {
        return completionDBAdapter;
    }
}
