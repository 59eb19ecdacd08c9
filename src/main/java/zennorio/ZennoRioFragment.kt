/*
 * Drives an unlock-pattern screen whose state is set by a PinScreenViewModel shared with the host
 * activity. Once the view is inflated and padded for the system bars, the fragment registers
 * itself with the view model, which then calls the PinScreenView methods here. Each of those
 * methods wraps its view changes in FragmentCoroutineLauncher.launch. Pattern gestures and button
 * taps are forwarded unchanged to the view model. An animated lock image moves between a center
 * anchor and a top ghost anchor through chained steps: frame animation, scale and a constraint
 * transition. Each step starts the next from its end callback, and the last step notifies the view
 * model.
 */
package zennorio

import android.animation.Animator
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import coroutines.FragmentCoroutineLauncher
import databinding.FragmentUnlockPatternBinding
import app.lock.PinScreenView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.pincode.PinScreenViewModel
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView
import app.hostmenu.PopupWindowUtils

class ZennoRioFragment : Fragment(), PinScreenView {

    /**
     * Holds the inflated views only between onCreateView and onDestroyView. Outside that window
     * the binding getter throws IllegalStateException, so every view access below must happen
     * while the view exists.
     */
    private var _binding: FragmentUnlockPatternBinding? = null
    private val binding get() = _binding ?: throw IllegalStateException()

    /**
     * Scoped to the activity, so every fragment of the same activity that asks for
     * PinScreenViewModel gets this same instance.
     */
    private val viewModel: PinScreenViewModel by activityViewModels()

    /**
     * Resolved on first use, which needs the fragment's resources, and cached after that. It is
     * the scale the lock image shrinks to when it sits at the top anchor, used by clearInput and
     * showKeyboard.
     */
    private val minScale: Float by lazy {
        PopupWindowUtils.getFloatDimen(resources, R.dimen.unlock_your_termius_animated_lock_image_min_scale)
    }

    companion object

    /**
     * Read once and shared by the ChangeBounds transitions in clearInput and closeScreen, so both
     * moves of the lock image take the same time.
     */
    private val animationDuration: Long by lazy {
        resources.getInteger(R.integer.lock_movement_animation_duration).toLong()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentUnlockPatternBinding.inflate(inflater, container, false)
        // The listener is set before the root is returned, so the first inset dispatch after
        // attachment already reaches applyInsets.
        setupInsets()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is handed to the view model only after the views exist, because any
        // PinScreenView call that touches binding earlier would throw.
        viewModel.updateFragmentView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so they are not kept past the view's life; any later binding
        // access throws.
        _binding = null
    }

    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyInsets)
    }

    /**
     * Replaces only the top and bottom padding and keeps left and right. For example, a 63 px
     * status bar and a 42 px navigation bar give top padding 63 and bottom padding 42. The insets
     * are returned unconsumed, so child views still receive them.
     */
    private fun applyInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val topInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        view.setPadding(view.paddingLeft, topInset, view.paddingRight, bottomInset)
        return windowInsets
    }

    /**
     * In this class, dismiss does the view wiring: cancel button, pattern listener and the two
     * buttons. Calling it again replaces the earlier listeners rather than adding more.
     */
    override fun dismiss() {
        FragmentCoroutineLauncher.launch(this) {
            setupCancelButton()
            configurePatternView()
            setupClickListeners()
        }

    }

    private fun setupCancelButton() {
        binding.cancelLayout.cancelButton.setOnClickListener(::onCancelClick)
    }

    /**
     * The view argument is unused; it is there only so the method reference fits
     * View.OnClickListener.
     */
    private fun onCancelClick(view: View) {
        viewModel.onPatternCancelButtonClick()
    }

    private fun setupClickListeners() {
        binding.continueButton.setOnClickListener(::onConfirmClick)
        binding.unlockWithMasterPasswordButton.setOnClickListener(::onMasterPasswordClick)
    }

    private fun onConfirmClick(view: View) {
        viewModel.onPatternConfirmButtonClick()
    }

    private fun onMasterPasswordClick(view: View) {
        viewModel.onUnlockWithMasterPasswordClick()
    }

    private fun configurePatternView() {
        // Reads the system haptic-feedback setting, where 0 means off and any nonzero value means
        // on. A missing content resolver, as when the fragment has no activity, or any thrown
        // error gives false.
        val hapticFeedbackEnabled = try {
            val contentResolver = activity?.contentResolver
            contentResolver != null && Settings.System.getInt(
                contentResolver,
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0
            ) != 0
        } catch (e: Throwable) {
            false
        }
        binding.lockPatternView.isTactileFeedbackEnabled = hapticFeedbackEnabled
        // Every gesture event goes straight to the view model with the pattern list the view
        // supplies; nothing is filtered or copied here.
        binding.lockPatternView.setOnPatternListener(object : LockPatternView.OnPatternListener {
            override fun onPatternCleared() {
                viewModel.onPatternCleared()
            }

            override fun onPatternCellAdded(pattern: MutableList<LockPatternView.Cell>) {
                viewModel.onPatternCellAdded(pattern)
            }

            override fun onPatternStart() {
                viewModel.onPatternStart()
            }

            override fun onPatternDetected(pattern: MutableList<LockPatternView.Cell>) {
                viewModel.onPatternDetected(pattern)
            }
        })
        // Passes the view's own current pattern and display mode back into setPattern, re-applying
        // them after the listener has been attached.
        with(binding.lockPatternView) {
            val pattern = this.pattern
            this.setPattern(displayMode, pattern)
        }
    }

    /**
     * Changes only whether the continue button accepts taps; its visibility is set separately by
     * setFingerprintEnabled.
     */
    override fun setEnabled(showPasswordEnabled: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            binding.continueButton.isEnabled = showPasswordEnabled
        }
    }

    override fun setFingerprintEnabled(enabled: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            // beginDelayedTransition must run before the visibility change so the default
            // transition captures the old layout and animates the button appearing or collapsing.
            TransitionManager.beginDelayedTransition(binding.contentContainer)
            binding.continueButton.visibility = when (enabled) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    override fun setPatternEnabled(patternEnabled: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            TransitionManager.beginDelayedTransition(binding.contentContainer)
            binding.title.visibility = when (patternEnabled) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    override fun setVibrationEnabled(vibrationEnabled: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            TransitionManager.beginDelayedTransition(binding.contentContainer)
            // GONE removes the pattern view from the layout, so its siblings reflow, and that
            // reflow is animated by the transition started just above.
            binding.lockPatternView.visibility = when (vibrationEnabled) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    override fun setAttemptsLeft(attemptsCounter: Int) {
        FragmentCoroutineLauncher.launch(this) {
            binding.continueButton.setText(attemptsCounter)
        }
    }

    override fun setBiometricEnabled(biometricButtonVisible: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            binding.unlockWithMasterPasswordButton.visibility = if (biometricButtonVisible)
                View.VISIBLE else View.GONE
        }
    }

    /**
     * Moves the lock image to the top in three chained steps. First the frame animation plays,
     * then the image shrinks to minScale, then the image's constraints switch to the ghost anchor.
     * When that move ends, the view model gets onLockImageMovedToTop. Each step starts only from
     * the previous step's end callback.
     */
    override fun clearInput() {
        FragmentCoroutineLauncher.launch(this) {
            playLockAnimation {
                animateScale(minScale) {

                    val contentContainer = binding.contentContainer
                    val topAnchorConstraints = createTopConstraints(contentContainer)

                    // Animates the image's bounds from its current anchor to the ghost anchor.
                    // Only onTransitionEnd reports to the view model, so a cancelled move sends no
                    // notification.
                    val changeBounds: ChangeBounds = ChangeBounds().apply {
                        setDuration(animationDuration)
                        interpolator = AccelerateDecelerateInterpolator()
                        addListener(object : Transition.TransitionListener {
                            override fun onTransitionEnd(transition: Transition) {
                                viewModel.onLockImageMovedToTop()
                            }

                            override fun onTransitionStart(transition: Transition) = Unit
                            override fun onTransitionCancel(transition: Transition) = Unit

                            override fun onTransitionPause(transition: Transition) = Unit

                            override fun onTransitionResume(transition: Transition) = Unit

                        })
                    }
                    TransitionManager.beginDelayedTransition(contentContainer, changeBounds)

                    // Applied after beginDelayedTransition so the transition compares the old
                    // layout with these new constraints and animates between them.
                    topAnchorConstraints.applyTo(contentContainer)

                }
            }
        }
    }

    override fun drawPattern(displayMode: LockPatternView.DisplayMode) {
        FragmentCoroutineLauncher.launch(this) {
            binding.lockPatternView.displayMode = displayMode
        }
    }

    /**
     * Only disables pattern input on the pattern view; showSuccess clears the pattern and enables
     * input again.
     */
    override fun hideKeyboard() {
        FragmentCoroutineLauncher.launch(this) {
            binding.lockPatternView.isEnabled = false
        }
    }

    override fun setLoading(showProgress: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            // INVISIBLE, unlike GONE, keeps the cancel layout's space, so hiding it does not shift
            // the other views.
            binding.cancelLayout.root.visibility = when (showProgress) {
                true -> View.VISIBLE
                else -> View.INVISIBLE
            }
        }
    }

    override fun hideProgress() {
        FragmentCoroutineLauncher.launch(this) {
            binding.title.text = getString(R.string.unlock_your_termius_vault)
        }
    }

    override fun showSuccess() {
        FragmentCoroutineLauncher.launch(this) {
            with(binding.lockPatternView) {
                this.clearPattern()
                this.isEnabled = true
            }
        }
    }

    override fun showTimer() {
        FragmentCoroutineLauncher.launch(this) {
            binding.title.text = getString(R.string.alp_42447968_msg_your_new_unlock_pattern)
        }
    }

    override fun showForgotPinDialog() {
        FragmentCoroutineLauncher.launch(this) {
            binding.description.text = getString(R.string.alp_42447968_msg_release_finger_when_done)
        }
    }

    override fun navigateBack() {
        FragmentCoroutineLauncher.launch(this) {
            binding.title.text = getString(R.string.alp_42447968_msg_release_finger_when_done)
        }
    }

    /**
     * Runs the reverse of clearInput. The controls fade out while the image moves back to the
     * center anchor. When that move ends, the image scales back to 1, the frame animation plays,
     * and only then does the view model get onLockImageMovedToCenter.
     */
    override fun closeScreen() {
        FragmentCoroutineLauncher.launch(this) {
            val constraintLayout = binding.contentContainer
            val centerConstraints = createCenterConstraints(constraintLayout)

            // Ordering 1 is TransitionSet.ORDERING_SEQUENTIAL, so the fade finishes before the
            // bounds change starts, in the order the two transitions are added below.
            val transitionSet = TransitionSet().apply { setOrdering(1) }

            // Only these targets fade; the animated lock image is not listed, so it stays visible
            // while it moves.
            val fadeOut: Fade = Fade().apply {
                addTarget(binding.cancelLayout.root)
                addTarget(binding.title)
                addTarget(binding.description)
                addTarget(binding.lockPatternView)
                addTarget(binding.message)
                addTarget(binding.continueButton)
                addTarget(binding.unlockWithMasterPasswordButton)
            }

            val changeBounds: ChangeBounds = ChangeBounds().apply {
                setDuration(animationDuration)
                interpolator = AccelerateDecelerateInterpolator()
                addListener(
                    object : Transition.TransitionListener {
                        override fun onTransitionEnd(transition: Transition) {
                            animateScale {
                                playLockAnimation {
                                    viewModel.onLockImageMovedToCenter()
                                }
                            }
                        }

                        override fun onTransitionStart(transition: Transition) = Unit

                        override fun onTransitionCancel(transition: Transition) = Unit

                        override fun onTransitionPause(transition: Transition) = Unit

                        override fun onTransitionResume(transition: Transition) = Unit
                    }
                )
            }

            transitionSet.addTransition(fadeOut)
            transitionSet.addTransition(changeBounds)

            // Ends any transition still running on the container, such as a clearInput move, so
            // the new set starts from settled positions.
            TransitionManager.endTransitions(constraintLayout)
            TransitionManager.beginDelayedTransition(constraintLayout, transitionSet)

            centerConstraints.applyTo(constraintLayout);
        }
    }

    /**
     * Puts the image straight into its top state with no animation: minScale, progress 1.0 and the
     * top constraints. showError is the matching jump to the center state.
     */
    override fun showKeyboard() {
        FragmentCoroutineLauncher.launch(this) {
            with(binding.animatedImage) {
                scaleX = minScale
                scaleY = minScale
                progress = 1.0f
            }
            val contentContainer = binding.contentContainer
            val topConstraints = createTopConstraints(contentContainer)
            topConstraints.applyTo(contentContainer)
        }
    }

    override fun showBiometricPrompt() {
        FragmentCoroutineLauncher.launch(this) {
            binding.title.text = getString(R.string.alp_42447968_msg_redraw_pattern_to_confirm)
        }
    }

    override fun showMessage(failedAttemptsExceeded: String?) {
        FragmentCoroutineLauncher.launch(this) {
            TransitionManager.beginDelayedTransition(binding.contentContainer)
            binding.message.text = failedAttemptsExceeded
            // Null or blank text hides the message but keeps its space. For example, "" gives
            // INVISIBLE and any non-blank text gives VISIBLE.
            binding.message.visibility = when (failedAttemptsExceeded.isNullOrBlank()) {
                true -> View.INVISIBLE
                else -> View.VISIBLE
            }
        }
    }

    override fun showLockedState() {
        FragmentCoroutineLauncher.launch(this) {
            binding.title.text = getString(R.string.alp_42447968_msg_draw_an_unlock_pattern)
        }
    }

    override fun showSettings() {
        FragmentCoroutineLauncher.launch(this) {
            binding.title.text = getString(R.string.alp_42447968_msg_pattern_recorded)
        }
    }

    override fun setPinVisible(visible: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            TransitionManager.beginDelayedTransition(binding.contentContainer)
            binding.description.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun showError() {
        FragmentCoroutineLauncher.launch(this) {
            with(binding.animatedImage) {
                scaleX = 1.0f
                scaleY = 1.0f
                progress = 0.0f
            }
            val container = binding.contentContainer
            val constraints = createCenterConstraints(container)
            constraints.applyTo(container)
        }
    }

    /**
     * Picks the play direction from the current state. With speed >= 0 and progress not 0, for
     * example speed 1 at progress 0.4, the speed is reversed so the animation runs back. With
     * negative speed at progress 0 it is reversed to run forward. The other two cases keep their
     * direction.
     */
    private fun playLockAnimation(action: () -> Unit) {
        binding.animatedImage.apply {
            val speed = speed >= 0.0f
            val progress = progress == 0.0f
            if (speed && !progress || !speed && progress) {
                reverseAnimationSpeed()
            }
            // Clears earlier listeners so an action from a previous call cannot run again when
            // this playback ends; only the latest action is kept.
            removeAllAnimatorListeners()
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit

                override fun onAnimationEnd(animation: Animator) {
                    // The action is launched through FragmentCoroutineLauncher with this fragment
                    // instead of being run directly inside the animator callback.
                    FragmentCoroutineLauncher.launch(this@ZennoRioFragment) {
                        action.invoke()
                    }
                }

                override fun onAnimationCancel(animation: Animator) = Unit

                override fun onAnimationRepeat(animation: Animator) = Unit
            })
            // Caps the end of playback at frame 25 before playback starts.
            setMaxFrame(25)
            playAnimation()
        }
    }

    /**
     * Clones the container's current constraints so every other view keeps its placement. It then
     * pins the image's top and bottom to center_anchor's top and bottom with zero margin, which
     * centers the image vertically on that anchor.
     */
    private fun createCenterConstraints(container: ConstraintLayout): ConstraintSet =
        ConstraintSet().apply {
            clone(container)
            connect(
                R.id.animated_image,
                ConstraintSet.TOP,
                R.id.center_anchor,
                ConstraintSet.TOP,
                0
            )
            connect(
                R.id.animated_image,
                ConstraintSet.BOTTOM,
                R.id.center_anchor,
                ConstraintSet.BOTTOM,
                0
            )
        }

    /**
     * Same construction as createCenterConstraints, but pins the image to animated_image_ghost so
     * it takes the ghost's vertical position.
     */
    private fun createTopConstraints(container: ConstraintLayout): ConstraintSet =
        ConstraintSet().apply {
            clone(container)
            connect(
                R.id.animated_image,
                ConstraintSet.TOP,
                R.id.animated_image_ghost,
                ConstraintSet.TOP,
                0
            )
            connect(
                R.id.animated_image,
                ConstraintSet.BOTTOM,
                R.id.animated_image_ghost,
                ConstraintSet.BOTTOM,
                0
            )

        }

    /**
     * The default target of 1.0 restores full size. The overshoot interpolator carries the scale
     * slightly past the target before it settles. withEndAction runs only when the animation ends
     * normally, not when it is cancelled, so a cancelled scale never runs the action.
     */
    private fun animateScale(
        targetScale: Float = 1.0f,
        action: () -> Unit
    ) {
        binding.animatedImage.animate()
            .setInterpolator(OvershootInterpolator())
            .scaleX(targetScale)
            .scaleY(targetScale)
            .withEndAction {
                FragmentCoroutineLauncher.launch(this) {
                    action.invoke()
                }
            }
            .start()
    }
}
