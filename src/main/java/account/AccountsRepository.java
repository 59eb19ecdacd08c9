package account;

import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.app.TermiusStorage;

import app.di.KeyValueRepository;

/**
 * Brings what hangs on the account up to date after a successful sync: the home-screen widget,
 * which lists connections for Pro accounts only, is switched by the synced plan and refreshed.
 */
public class AccountsRepository {

    private static final String KEY_WIDGET_ENABLED = "is_widget_enabled";
    private static final String ACTION_SEND_CONNECTIONS = "action_send_connections";

    private final TermiusStorage storage;
    private final KeyValueRepository keyValueRepository;

    public AccountsRepository(TermiusStorage storage, KeyValueRepository keyValueRepository) {
        this.storage = storage;
        this.keyValueRepository = keyValueRepository;
    }

    public void onSyncSucceeded(Context context) {
        keyValueRepository.edit().putBoolean(KEY_WIDGET_ENABLED, storage.isProAccount()).apply();
        context.sendBroadcast(new Intent(ACTION_SEND_CONNECTIONS).setPackage(context.getPackageName()));
    }
}
