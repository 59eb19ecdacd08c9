/*
 * Shows a welcome carousel in a ViewPager2 with tab dots and a proceed button, driven by a Moxy
 * presenter. The presenter calls the view methods, and each one wraps its UI change in
 * FragmentCoroutineLauncher.launch. User input goes back to the presenter: page selections,
 * next-button taps, back presses, swipe ends and a rewind flag read from the navigation saved
 * state. The binding exists only between onCreateView and onDestroyView. The back-press callback
 * is registered in onAttach and removed in onDetach.
 */
package com.server.auditor.ssh.client.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.server.auditor.ssh.client.R
import adapters.WelcomeCarouselAdapter
import com.server.auditor.ssh.client.contracts.account.WelcomeView
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter.NavigationState
import databinding.FragmentWelcomeBinding
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import listeners.SwipeTouchListener
import extensions.smoothScrollToPage
import coroutines.FragmentCoroutineLauncher
import kotlin.math.abs

class WelcomeScreen : MvpAppCompatFragment(), WelcomeView {
    private val presenter by moxyPresenter { WelcomeScreenPresenter() }

    private var binding: FragmentWelcomeBinding? = null
    /**
     * Throws IllegalStateException whenever binding is null, which is before onCreateView and
     * after onDestroyView.
     */
    private val requireBinding: FragmentWelcomeBinding
        get() = binding ?: throw IllegalStateException()
    /**
     * Lazy, so requireContext() runs only on first use inside initWelcomeSlider, when the fragment
     * is attached, and every later use gets the same listener.
     */
    private val touchListenerLazy = lazy {
        TouchListener(this, requireContext())
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun updateTabDotsVisibility(visible: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            requireBinding.tabLayout.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun initView() {
        FragmentCoroutineLauncher.launch(this) {
            setClickListeners()
            observeRewindFlagLive()
        }
    }

    override fun initWelcomeSlider(slides: List<Int>) {
        FragmentCoroutineLauncher.launch(this) {
            requireBinding.welcomeCarouselPager.apply {
                adapter = WelcomeCarouselAdapter(slides)
                // The third argument turns on auto-refresh; the tab for slide 0 is hidden, so the
                // first slide never gets a dot.
                TabLayoutMediator(requireBinding.tabLayout, this, true) { tab, position ->
                    if (position == 0) tab.view.visibility = View.GONE
                }.attach()
                // The listener goes on the pager's first child view, since touches go to that
                // child rather than to the ViewPager2 itself; without it the presenter never hears
                // that a swipe ended.
                children.firstOrNull()?.setOnTouchListener(touchListenerLazy.value)

                // Fade pages out as they move away from the centre.
                setPageTransformer { page: View, position: Float ->
                    page.alpha = when {
                        // Position is the page's offset from the centre in page widths; for
                        // example 0.25 gives alpha 0.75, and a page a full width or more away is
                        // fully transparent.
                        position <= -1f || position >= 1f -> 0f
                        position == 0f -> 1f
                        else -> 1f - abs(position)
                    }
                }

                // Reports every selected page to the presenter, including selections caused by
                // slideToPage.
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        presenter.selectPage(position)
                    }
                })
            }
        }
    }

    override fun updateProceedButtonType(buttonType: NavigationState) {
        FragmentCoroutineLauncher.launch(this) {
            // An exhaustive when over NavigationState; the icon is always null, and SetupYourVault
            // reuses the Next label.
            val (text, icon) = when (buttonType) {
                NavigationState.Next -> getString(R.string.next) to null
                NavigationState.GetStarted -> getString(R.string.get_started) to null
                NavigationState.SetupYourVault -> getString(R.string.next) to null
            }
            requireBinding.nextButton.apply {
                this.text = text
                this.icon = icon
            }
        }
    }

    override fun slideToPage(position: Int, animate: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            if (animate) {
                requireBinding.welcomeCarouselPager.smoothScrollToPage(position, 400L)
            } else {
                requireBinding.welcomeCarouselPager.setCurrentItem(position, false)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this as lifecycle owner ties the callback to the fragment; back presses go to
        // the presenter's previous-page logic instead of the default handling.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.goToPreviousPage()
        }.also {
            onBackPressedCallback = it
            onBackPressedCallback.isEnabled = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentWelcomeBinding.inflate(inflater, container, false)
        // Pads the root by the status-bar height on top and the navigation-bar height at the
        // bottom, keeping the side padding; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding.root) { view, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            view.setPadding(view.paddingLeft, statusBars.top, view.paddingRight, navBars.bottom)
            insets
        }
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (requireBinding.welcomeCarouselPager.adapter as WelcomeCarouselAdapter).release()
        // Cleared only after the adapter is released, because requireBinding would throw once
        // binding is null.
        binding = null
    }

    override fun onDetach() {
        // Removes the callback registered in onAttach so it does not outlive the fragment's
        // attachment.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun navigateToSignUpChooserScreen(
        featureType: Int,
        needCreateTrialAccount: Boolean,
        needSyncKeysAndPasswords: Boolean
    ) {
        FragmentCoroutineLauncher.launch(this) {
            // The generated action takes needSyncKeysAndPasswords before needCreateTrialAccount,
            // the reverse of this method's parameter order.
            val dirs = WelcomeScreenDirections.actionWelcomeScreenToSignUpChooserScreen(
                featureType,
                needSyncKeysAndPasswords,
                needCreateTrialAccount
            )
            findNavController().navigate(dirs)
        }
    }

    override fun finishNotInitiated() {
        FragmentCoroutineLauncher.launch(this) {
            // Sets result code 12 and closes the host activity; both calls do nothing when the
            // fragment has no activity.
            activity?.setResult(12)
            activity?.finish()
        }
    }

    private fun setClickListeners() {
        requireBinding.nextButton.setOnClickListener {
            presenter.goToNextPage()
        }
    }

    private fun observeRewindFlagLive() {
        findNavController().currentBackStackEntry?.savedStateHandle?.apply {
            // Reads a flag that another destination can place on this back stack entry, defaulting
            // to false; it is observed only while the view lifecycle is active.
            val rewindFlagLive = getLiveData<Boolean>("rewindToFirstSlideKey", false)
            rewindFlagLive.observe(viewLifecycleOwner) { rewindToFirstPage ->
                presenter.showSecondPage(rewindToFirstPage)
                // Removes the key after each delivery, so the flag does not remain in the saved
                // state after it has been handled.
                findNavController().currentBackStackEntry?.savedStateHandle?.remove<Boolean>(
                    "rewindToFirstSlideKey"
                )
            }
        }
    }

    /**
     * Keeps a reference to the screen so the end of a swipe can reach the presenter after the base
     * handling has run.
     */
    private class TouchListener(private val screen: WelcomeScreen, context: Context) : SwipeTouchListener(context) {
        override fun onSwipeEnded() {
            super.onSwipeEnded()
            screen.presenter.updateLastPageState()
        }
    }

    companion object
}
