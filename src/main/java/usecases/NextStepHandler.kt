package usecases

import com.server.auditor.ssh.client.app.TermiusStorage

/** Remembers that a step (the support dialog after sign-in) is still to be shown. */
class NextStepHandler(private val storage: TermiusStorage) {

    fun setPending(pending: Boolean) {
        storage.insensitiveKeyValueRepository.edit().putBoolean(KEY, pending).apply()
    }

    fun isPending(): Boolean = storage.insensitiveKeyValueRepository.getBoolean(KEY, false)

    private companion object {
        const val KEY = "next_step_pending"
    }
}
