/*
 * Checks that the device activation and email confirmation use cases return the HTTP status from a
 * local sync server, and -1 when there is no API key. The test changes apiKey between calls and
 * the results change with it, so the factory's lambda reads it at request time. A second test
 * checks the order of view calls when logout is confirmed.
 */
package app.account

import android.provider.Settings
import app.di.ServiceLocator
import app.sync.DeviceActivationRepository
import app.sync.EmailConfirmationRepository
import com.server.auditor.ssh.client.contracts.account.NavigationView2
import com.server.auditor.ssh.client.presenters.account.LogoutConfirmationPresenter
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class AccountRequestsTest {

    private val server = SyncServer().apply { start(0) }
    private val token = server.register("ada@example.com")
    private var apiKey: ApiKey? = ApiKey("ada@example.com", token, null, null)
    private val factory = SyncRestApiClientFactory(server.baseUrl(), 7) { apiKey }

    @After
    fun stopServer() = server.stop()

    @Test
    fun deviceActivationAndEmailConfirmationReturnTheServersCode() {
        val activation = DeviceActivationUseCase(ServiceLocator.mobileDeviceStore, DeviceActivationRepository(factory, Dispatchers.IO))
        val confirmation = EmailConfirmStatusUseCase(EmailConfirmationRepository(factory, Dispatchers.IO))
        // Before ANDROID_ID is set the activation request gets 400; once it is set, it gets 200.
        assertEquals(400, activation.fetchActivationStatus())
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        assertEquals(200, activation.fetchActivationStatus())
        // With the valid token, email confirmation answers 204.
        assertEquals(204, confirmation.fetchEmailConfirmStatus())

        apiKey = ApiKey("ada@example.com", "wrong", null, null)
        // A wrong token gets 401 from the server, while a null key gives -1 from both use cases.
        assertEquals(401, confirmation.fetchEmailConfirmStatus())
        apiKey = null
        assertEquals(-1, activation.fetchActivationStatus())
        assertEquals(-1, confirmation.fetchEmailConfirmStatus())
    }

    @Test
    fun confirmedLogoutLogsOutBeforeOpeningTheSignInChooser() {
        val calls = mutableListOf<String>()
        val presenter = LogoutConfirmationPresenter()
        // recorded attaches a proxy view that logs each call by name.
        presenter.recorded<NavigationView2>(calls)
        presenter.onConfirmLogout()
        ShadowLooper.idleMainLooper()
        // makeLogout has to come before the navigation to the sign-in chooser.
        assertEquals(listOf("initView", "makeLogout", "navigateToSignInChooserScreen"), calls)
    }
}
