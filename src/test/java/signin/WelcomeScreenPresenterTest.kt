/*
 * Checks the welcome presenter's paging against a view that records each call as a short string.
 * The presenter is attached, the calls made during attach are cleared, and then page moves are
 * issued with 600 ms of main-looper time after each, so delayed work runs before the next move.
 * The expected lists fix the exact order of slides, dot visibility, button type, the sign-up
 * navigation and finishing.
 */
package signin

import android.os.Looper
import com.server.auditor.ssh.client.contracts.account.WelcomeView
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter.NavigationState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeScreenPresenterTest {

    private val calls = mutableListOf<String>()
    private val presenter = WelcomeScreenPresenter(canSkip = true)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    @Test
    fun slidesThroughTheFourPagesThenOpensTheSignUpChooser() {
        presenter.attachView(Recorder())
        // The set-up calls made during attach are dropped so that only the page moves are
        // compared.
        calls.clear()
        // a double tap advances one page only
        presenter.goToNextPage(); presenter.goToNextPage(); idle()
        // Selecting page 1 and then page 3 produces only dot and button updates, with no slide
        // calls. On the last page the button becomes SetupYourVault, and next from there opens the
        // sign-up chooser instead of sliding.
        presenter.selectPage(1); idle()
        presenter.selectPage(3); idle()
        presenter.goToNextPage(); idle()
        assertEquals(
            listOf("slide 1", "dots true", "button Next", "dots true", "button SetupYourVault", "sign up 109"),
            calls,
        )
    }

    @Test
    fun backOnTheFirstPageLeavesTheSlider() {
        presenter.attachView(Recorder())
        calls.clear()
        // On the first page, going back finishes the slider without any slide call.
        presenter.goToPreviousPage(); idle()
        assertEquals(listOf("finish"), calls)
    }

    /**
     * The class is inner so that each override appends to the enclosing test's calls list.
     */
    private inner class Recorder : WelcomeView {
        override fun updateTabDotsVisibility(show: Boolean) { calls += "dots $show" }
        override fun initView() { calls += "init" }
        override fun initWelcomeSlider(pages: List<Int>) { calls += "pages $pages" }
        override fun updateProceedButtonType(buttonType: NavigationState) { calls += "button ${buttonType::class.simpleName}" }
        override fun slideToPage(position: Int, smoothScroll: Boolean) { calls += "slide $position" }
        override fun navigateToSignUpChooserScreen(selectedTabIndex: Int, smoothScroll: Boolean, needBackPressed: Boolean) {
            calls += "sign up $selectedTabIndex"
        }
        override fun finishNotInitiated() { calls += "finish" }
    }
}
