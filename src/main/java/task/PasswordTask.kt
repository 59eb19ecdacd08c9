package task

/** The step a password change runs once the key set is encrypted with the new password (KeysSyncTask). */
class PasswordTask(private val body: () -> Unit) {
    fun run() = body()
}
