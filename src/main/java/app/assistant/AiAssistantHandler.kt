/*
 * Asks AiAssistantRepository for an answer and routes the outcome to AiAssistantCallback. A
 * Success result goes to onAnswer and a Failure result goes to onFailure with its error text.
 * requestAnswer suspends until the repository call returns, then calls the matching callback.
 */
package app.assistant

import app.sync2.AiAssistantRepository

class AiAssistantHandler(
    private val aiAssistantRepository: AiAssistantRepository,
    private val callback: AiAssistantCallback,
) {
    interface AiAssistantCallback {
        fun onAnswer(answerText: String, question: String)
        fun onFailure(error: String)
    }

    suspend fun requestAnswer(
        question: String,
        context: String,
        language: String,
        mode: String,
    ) {
        val result = aiAssistantRepository.getAnswer(
            question = question,
            context = context,
            language = language,
            mode = mode,
        )
        when (result) {
            is AiAssistantRepository.AnswerResult.Success -> {
                // The callback gets the original question along with the answer text.
                callback.onAnswer(result.answer, question)
            }
            is AiAssistantRepository.AnswerResult.Failure -> {
                callback.onFailure(result.error)
            }
        }
    }
}
