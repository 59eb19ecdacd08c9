/*
 * Holds the shared delete logic for identities. Each bulk path takes local ids, skips the -1
 * marker, deletes each item and then starts a single full sync. deleteIdentity resolves one
 * identity through the credentials provider and leaves its removal to the subclass. syncIdentities
 * also reports to a SyncStateSink whether identity sync is on, but only for ids that still have a
 * local row.
 */
package app.ui.keys;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;

import app.sync2.CredentialsProvider;

import app.di.ServiceContainer;

import app.database.sync.IdentityRepository;

import app.analytics.KeyActionsContract;

import app.identity.IdentityActions;

public abstract class BaseIdentityActions implements IdentityActions {

    private final IdentityApiAdapter apiAdapter;
    private final CredentialsProvider identityProvider;
    private final IdentityDBAdapter dbAdapter;

    protected BaseIdentityActions(IdentityApiAdapter apiAdapter, CredentialsProvider identityProvider, IdentityDBAdapter dbAdapter) {
        this.identityProvider = identityProvider;
        this.apiAdapter = apiAdapter;
        this.dbAdapter = dbAdapter;
    }

    /**
     * Submits CLOUD when the identity-sync preference is on and LOCAL when it is off, with a
     * missing preference counting as on; nothing is submitted when no local row has this id.
     */
    private void reportSyncState(Long entityMessage, SyncStateSink syncStateSink) {
        if (ServiceContainer.getInstance().getIdentityDBAdapter().getItemByLocalId(entityMessage) != null) {
            boolean isSyncEnabled = TermiusStorage.getInstance().getPreferences().getBoolean(
                    TermiusApplication.getAppContext().getString(R.string.settings_key_sync_identities), true);
            KeyActionsContract.SyncMode syncState = isSyncEnabled
                    ? KeyActionsContract.SyncMode.CLOUD : KeyActionsContract.SyncMode.LOCAL;
            syncStateSink.submitSyncState(syncState, KeyActionsContract.EntityType.IDENTITY);
        }
    }

    public abstract void removeIdentity(Identity identity);

    @Override
    public void deleteIdentities(long[] itemIds, boolean isGroupCheckboxChecked) {
        for (long id : itemIds) {
            // An id of -1 is skipped rather than looked up.
            if (id == -1)
                continue;
            IdentityDBModel dbModel = this.dbAdapter.getItemByLocalId(id);
            this.apiAdapter.deleteItem(dbModel);
        }

        // One full sync after the loop rather than one per item; it also runs when the array is
        // empty or every id was skipped.
        ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void deleteIdentity(long id) {
        removeIdentity(identityProvider.getIdentity(id));
    }

    void syncIdentities(long[] itemIds, SyncStateSink syncStateSink) {
        for (long id : itemIds) {
            if (id == -1)
                continue;
            // Reporting comes before deleteById for each id, so the lookup inside reportSyncState
            // runs before the delete.
            reportSyncState(id, syncStateSink);
            IdentityRepository.Companion.deleteById(id);
        }
        ServiceContainer.getInstance().getSyncServiceHelper().startFullSync();
    }
}
