package callbacks

import app.vault.ui.RecreatedCredentialsInfo

/** Told when entities reached their target vault. */
interface MoveResultListener {
    fun onMovedToVault(recreatedCredentialsInfo: RecreatedCredentialsInfo)
}
