package app.account

/** Told when the account's keys were derived from the password and stored (EncryptionHelper.importKeys). */
interface ImportCallback {
    fun onSuccess()
}
