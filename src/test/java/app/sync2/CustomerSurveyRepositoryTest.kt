/*
 * Posts a completed survey through CustomerSurveyRepository to a local SyncServer and checks the
 * action the server recorded. It then tells the failure paths apart: a wrong token and no key both
 * give FailedResult, while a stopped server gives NetworkErrorResult. post() builds a new client
 * factory for each call and can target an address other than the running server's.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyAction
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CustomerSurveyRepositoryTest {

    private val server = SyncServer().apply { start(0) }
    private val token = server.register("ada@example.com")

    @After
    fun stopServer() = server.stop()

    private fun post(apiKey: ApiKey?, baseUrl: String = server.baseUrl()) = runBlocking {
        CustomerSurveyRepository(SyncRestApiClientFactory(baseUrl, 7, { apiKey }), Dispatchers.IO)
            .postSurvey(CustomerSurveyAction.COMPLETED, 412, Date(), "400")
    }

    @Test
    fun theSurveyAnswerReachesTheServer() {
        assertEquals(CustomerSurveyRepository.SurveyResult.SuccessResult, post(ApiKey("ada@example.com", token, null, null)))
        assertEquals(listOf("completed"), server.surveyActions("ada@example.com"))
    }

    @Test
    fun refusedSignedOutAndUnreachableAreToldApart() {
        assertEquals(CustomerSurveyRepository.SurveyResult.FailedResult, post(ApiKey("ada@example.com", "wrong", null, null)))
        assertEquals(CustomerSurveyRepository.SurveyResult.FailedResult, post(null))
        // The address is saved before the server stops, so the last request goes to an address
        // where that server no longer answers.
        val address = server.baseUrl()
        server.stop()
        assertEquals(CustomerSurveyRepository.SurveyResult.NetworkErrorResult, post(ApiKey("ada@example.com", token, null, null), address))
    }
}
