/*
 * Callback that also receives a VaultFilterContainer through deliver before completing.
 */
package callbacks;

import app.vault.ui.VaultFilterContainer;

public interface EventCallback extends Callback
{
    void deliver(VaultFilterContainer filterContainer);
}
