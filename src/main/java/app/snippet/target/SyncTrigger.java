/*
 * Base for sync progress receivers; startSync requests a full sync.
 */
package app.snippet.target;

import app.di.ServiceContainer;

public abstract class SyncTrigger {
    public abstract void onProgress(long progress);
    public void startSync() {
        ServiceContainer.provideContainer().getSyncServiceHelper().startFullSync();
    }
}
