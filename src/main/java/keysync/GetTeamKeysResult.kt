package keysync

import app.vault.ui.PersonalVaultKeyData

/** The personal key set checked against the server's ([keyData] null when this device has none), or an error. */
data class GetTeamKeysResult(val keyData: PersonalVaultKeyData?, val hasError: Boolean)
