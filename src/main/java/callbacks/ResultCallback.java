/*
 * Callback that also receives a VaultSelectorItem through onResult before completing.
 */
package callbacks;

import app.vault.ui.VaultSelectorItem;

public interface ResultCallback extends Callback
{
    void onResult(VaultSelectorItem selectorItem);
}
