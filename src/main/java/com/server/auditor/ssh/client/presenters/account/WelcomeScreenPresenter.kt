/*
 * Drives a four-page welcome slider and its proceed button. The view reports each page change
 * through selectPage, which alone sets currentPage; the slide calls here never set it and depend
 * on that report. The back, next and last-page methods read currentPage to choose between sliding,
 * finishing, or opening the sign-up chooser. All view calls run in presenterScope, and next taps
 * are throttled by launchOnce.
 */
package com.server.auditor.ssh.client.presenters.account

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.account.WelcomeView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class WelcomeScreenPresenter(
    private val canSkip: Boolean = true
) : MvpPresenter<WelcomeView>() {

    private var job: Job? = null
    private val pageIndices: List<Int> = listOf(0, 1, 2, 3)
    /**
     * indexOf(0) on 0..3 yields 0, so the slider starts on the first page.
     */
    private var currentPage: Int = pageIndices.indexOf(0)
    private val onboardingTracker = AvoAnalytics.getInstance()

    override fun attachView(view: WelcomeView) {
        super.attachView(view)
        // Each attach, including on a recreated view, re-shows the stored page without animation.
        viewState.slideToPage(currentPage, false)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.initView()
        viewState.initWelcomeSlider(pageIndices)
        onboardingTracker.trackWelcomeScreenOpened()
    }

    fun goToPreviousPage() {
        presenterScope.launch {
            if (currentPage > 0) {
                viewState.slideToPage(currentPage - 1, true)
            } else {
                // Back on the first page finishes the screen instead of sliding.
                viewState.finishNotInitiated()
            }
        }
    }

    fun goToNextPage() {
        launchOnce {
            when {
                // On the last page (index 3), next opens the sign-up chooser instead of sliding.
                currentPage == pageIndices.lastIndex -> {
                    viewState.navigateToSignUpChooserScreen(109, canSkip, false)
                }
                currentPage in 0..<pageIndices.lastIndex -> {
                    viewState.slideToPage(currentPage + 1, true)
                }
                else -> {
                    // Reached only when selectPage stored a number outside 0..3, such as 5; it
                    // slides back to page 0.
                    viewState.slideToPage(0, true)
                }
            }
        }
    }

    fun showSecondPage(shouldShow: Boolean) {
        presenterScope.launch {
            if (shouldShow) {
                viewState.slideToPage(1, false)
            }
        }
    }

    fun selectPage(pageNumber: Int) {
        presenterScope.launch {
            onboardingTracker.trackWelcomePageViewed(pageNumber)
            currentPage = pageNumber

            // Page 0 gives GetStarted, page 3 SetupYourVault, and pages 1 and 2 Next.
            val navigationState = when {
                currentPage == 0 -> NavigationState.GetStarted
                currentPage == pageIndices.lastIndex -> NavigationState.SetupYourVault
                else -> NavigationState.Next
            }

            // The dots are hidden only on page 0.
            viewState.updateTabDotsVisibility(currentPage > 0)
            viewState.updateProceedButtonType(navigationState)
        }
    }

    sealed class NavigationState {
        data object GetStarted : NavigationState()
        data object Next : NavigationState()
        data object SetupYourVault : NavigationState()
    }

    fun updateLastPageState() {
        presenterScope.launch {
            if (currentPage == pageIndices.lastIndex) {
                viewState.navigateToSignUpChooserScreen(109, canSkip, false)
            }
        }
    }

    // Runs the action and ignores further calls until 500 ms have passed.
    private fun launchOnce(action: () -> Unit) {
        // Taps 200 ms apart run the action once, because job is cleared only after the action and
        // the delay.
        if (job == null) {
            job = presenterScope.launch {
                action()
                delay(500L)
                job = null
            }
        }
    }

    companion object {
        @JvmField
        var screenName = "onboarding"
    }
}
