/*
 * Requests email confirmation and turns the result into a plain code, blocking the calling thread
 * until it is done.
 */
package app.account

import app.sync.EmailConfirmationRepository
import kotlinx.coroutines.runBlocking

class EmailConfirmStatusUseCase(private val emailConfirmGetApiRepository: EmailConfirmationRepository) {
    fun fetchEmailConfirmStatus(): Int {
        return runBlocking {
            // Success and Failed both pass their code through unchanged; any other variant becomes
            // -1.
            when (val result = emailConfirmGetApiRepository.requestEmailConfirmation()) {
                is EmailConfirmationRepository.ConfirmationResult.Success -> {
                    result.code
                }
                is EmailConfirmationRepository.ConfirmationResult.Failed -> {
                    result.code
                }
                else -> {
                    -1
                }
            }
        }

    }
}
