/*
 * Drives the two-factor presenters through their view contracts with a recording proxy view and
 * checks the exact sequence of view calls. recorded attaches the proxy as Moxy would and idles the
 * main looper, so calls made on first attach are logged. Each later step goes through idle, so
 * work the presenter posts to the main thread has run before the next step. With no signed-in
 * account, requests that need one end in each presenter's failure path.
 */
package app.account

import com.server.auditor.ssh.client.contracts.ChooseTwoFactorProviderView
import com.server.auditor.ssh.client.contracts.ConfigureTwoFactorAuthView
import com.server.auditor.ssh.client.contracts.DisableTwoFactorAuthView
import com.server.auditor.ssh.client.contracts.EnterPhoneNumberTwoFactorAuthView
import com.server.auditor.ssh.client.contracts.SyncSettingsView
import com.server.auditor.ssh.client.contracts.TwoFactorCopyView
import com.server.auditor.ssh.client.models.TwoFactorProvider
import com.server.auditor.ssh.client.presenters.ConfigureTwoFactorAuthPresenter
import com.server.auditor.ssh.client.presenters.EnterPhoneNumberTwoFactorAuthPresenter
import com.server.auditor.ssh.client.presenters.totp.ChooseTwoFactorProviderPresenter
import com.server.auditor.ssh.client.presenters.totp.DisableTwoFactorAuthPresenter
import com.server.auditor.ssh.client.presenters.totp.EnableTwoFactorAuthPresenter
import com.server.auditor.ssh.client.presenters.totp.TwoFactorCopyCodePresenter
import java.lang.reflect.Proxy
import moxy.MvpPresenter
import moxy.MvpView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Records every view call as "name args", for presenters attached the way Moxy attaches them. */
inline fun <reified V : MvpView> MvpPresenter<V>.recorded(calls: MutableList<String>): MvpPresenter<V> = apply {
    // Object methods are answered by identity so the view can be compared and hashed, and they are
    // not logged; every other method returns null and is logged as its name followed by its
    // arguments, joined by spaces.
    attachView(Proxy.newProxyInstance(V::class.java.classLoader, arrayOf(V::class.java)) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args[0]
            "toString" -> "view"
            else -> null.also { calls += (listOf(method.name) + (args?.toList() ?: emptyList())).joinToString(" ") }
        }
    } as V)
    // Idles the main looper so calls made on first attach are in the list when this returns.
    ShadowLooper.idleMainLooper()
}

@RunWith(RobolectricTestRunner::class)
class TwoFactorPresentersTest {

    private val calls = mutableListOf<String>()

    /**
     * Runs the action, then the main looper, and returns the action's result.
     */
    private fun <T> idle(action: () -> T): T = action().also { ShadowLooper.idleMainLooper() }

    @Test
    fun disablingChecksTheCodeAndFailsWithoutASignedInAccount() {
        val presenter = DisableTwoFactorAuthPresenter("token")
        presenter.recorded(calls)
        // A blank code and then a six-digit one are entered; their calls are cleared below so only
        // the disable request is checked.
        idle { presenter.onCodeEntered("   ") }
        idle { presenter.onCodeEntered("123456") }
        calls.clear()
        idle { presenter.disableTwoFactor() }
        assertEquals(listOf("showProgress", "hideProgress", "showDisableFailed"), calls)
    }

    @Test
    fun enablingReportsAnUnexpectedErrorWithoutASignedInAccount() {
        val presenter = EnableTwoFactorAuthPresenter("token")
        presenter.recorded(calls)
        // Attaching alone produces initView and showSuccess, which drop(2) skips below.
        assertEquals(listOf("initView", "showSuccess"), calls)
        idle { presenter.onCodeEntered("123456") }
        idle { presenter.requestVerification() }
        assertEquals(listOf("showMessage null", "setRefreshing true", "showProgress", "dismissActions", "showUnexpectedError"), calls.drop(2))
    }

    @Test
    fun providerChoiceIsPassedOnWithTheAction() {
        val presenter = ChooseTwoFactorProviderPresenter("enable")
        presenter.recorded(calls)
        idle { presenter.showProviders() }
        idle { presenter.onProviderSelected(1) }
        assertEquals("showInitialState", calls[0])
        // showProviders is logged with the list's toString, which starts with the provider of id 0
        // and must also contain id 1.
        assertTrue(calls[1], calls[1].startsWith("showProviders [TwoFactorProvider(id=0") && "id=1" in calls[1])
        // The action given to the constructor is passed on with the chosen index, giving "enable
        // 1".
        assertEquals("selectProvider enable 1", calls[2])
    }

    @Test
    fun manualSetupShowsTheSecretAndCopiesIt() {
        val presenter = TwoFactorCopyCodePresenter("token", "SECRET", "Issuer", "ada@example.com")
        presenter.recorded(calls)
        idle { presenter.onCompleteSetup() }
        // The secret is copied only after the account, secret and provider code have been shown,
        // and completion comes last.
        assertEquals(listOf("showAccount Issuer ada@example.com SECRET", "showSecret", "showProviderCode SECRET", "copyToClipboard SECRET", "showCompleted"), calls)
    }

    @Test
    fun setupFinishesOnlyOnItsResultCode() {
        val presenter = ConfigureTwoFactorAuthPresenter("enable")
        presenter.recorded(calls)
        // Of the two codes, only one leads to finishAuthSetup.
        idle { presenter.handleResultCode(1000) }
        idle { presenter.handleResultCode(1001) }
        assertEquals(listOf("showContent", "finishAuthSetup"), calls)
    }

    @Test
    fun phoneSubmissionWithoutASignedInAccountHidesTheProgress() {
        val presenter = EnterPhoneNumberTwoFactorAuthPresenter("token")
        presenter.recorded(calls)
        // hideProgress is recorded twice, before onHideLoading and again before the error message.
        idle { presenter.submitPhoneNumber("+15550100") }
        assertEquals(
            listOf("initView", "showProgress", "hideProgress", "onHideLoading", "hideProgress",
                "showErrorMessage Could not register phone number. Please try again."),
            calls,
        )
    }
}
