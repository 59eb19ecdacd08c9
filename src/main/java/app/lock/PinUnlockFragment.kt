/*
 * Shows a PIN entry screen and acts as the LockScreenView that the activity-scoped
 * PinScreenViewModel drives. onViewCreated hands the fragment to the view model, and from then on
 * the view model calls the show and set methods, each of which defers its view changes through
 * launchInLifecycleScope. Input flows the other way: every text change, the toolbar back button
 * and the master-password button are reported to the view model. The lock image moves between two
 * vertical positions by swapping ConstraintSet anchors, either at once or under transitions. Its
 * frame animation, scale and movement are chained so that each step starts in the end callback of
 * the one before, and two of these chains end by calling back into the view model.
 */
package app.lock

import android.animation.Animator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.pincode.PinScreenViewModel

import coroutines.launchInLifecycleScope

import databinding.FragmentPinUnlockBinding

import app.hostmenu.KeyboardHelper
import app.hostmenu.PopupWindowUtils

import insets.InsetsPadding

/**
Pin screen has two main variants:
1. Unlocking the vault
2. Setting a new pin code
 */
class PinUnlockFragment : Fragment(), LockScreenView {

    /**
     * Scoped to the host activity, so the same instance outlives this fragment's view and can be
     * shared with other fragments of that activity.
     */
    private val viewModel: PinScreenViewModel by activityViewModels()

    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws while it is null, so
     * view code must only run between those two calls.
     */
    private var binding: FragmentPinUnlockBinding? = null

    /**
     * Lazy because Fragment resources are only reachable once the fragment is attached; this is
     * the scale the lock image shrinks to in showProgress and resetScreen.
     */
    private val minScale by lazy {
        PopupWindowUtils.getFloat(
            resources,
            R.dimen.unlock_your_termius_animated_lock_image_min_scale
        )
    }

    /**
     * Duration, in milliseconds, of both ChangeBounds transitions that move the lock image; read
     * lazily for the same attachment reason as minScale.
     */
    private val animationDuration: Long by lazy {
        resources.getInteger(R.integer.lock_movement_animation_duration).toLong()
    }

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentPinUnlockBinding.inflate(inflater, container, false)
        // Must follow the assignment above, since setupInsets reads the binding through
        // requireBinding.
        setupInsets()
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
        // instance itself may live on, for example on the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Listeners are attached first, so the screen is fully wired before the view model starts
        // driving it.
        viewModel.updateFragmentView(this)
    }

    private fun setupViews() {
        requireBinding().toolbar.backButton.setOnClickListener { viewModel.onBackPressed() }
        requireBinding().pinEntryEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // nop
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // nop
            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit, deletions included, sends the whole current text; a null Editable
                // becomes an empty string, so the view model never receives null.
                viewModel.onPinCodeEntered(s?.toString().orEmpty())
            }
        })

        requireBinding().unlockWithMasterPasswordButton.setOnClickListener {
            viewModel.onUnlockWithMasterPasswordClick()
        }
    }

    private fun setupInsets() {
        // Built from both the system bar and IME inset types and attached to the root, so both
        // kinds of inset reach this listener when the window dispatches insets.
        val inset = InsetsPadding(
            WindowInsetsCompat.Type.systemBars(),
            WindowInsetsCompat.Type.ime()
        )
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding().root, inset)
    }

    override fun setRemainingTime(remainingTime: Int) {
        // Like every LockScreenView method here, the update is wrapped in launchInLifecycleScope
        // instead of touching the views directly in the caller's context.
        launchInLifecycleScope {
            requireBinding().pinEntryEditText.setNumberOfPins(remainingTime)
        }
    }

    override fun setLoadingState(loading: Boolean) {
        launchInLifecycleScope {
            // The toolbar is shown only while loading is true; isInvisible keeps its layout space,
            // so hiding it does not shift the rest of the layout.
            requireBinding().toolbar.root.isInvisible = !loading
        }
    }

    override fun showPatternHint() {
        launchInLifecycleScope {
            requireBinding().title.setText(R.string.unlock_your_termius_vault)
        }
    }

    override fun showErrorMessage() {
        launchInLifecycleScope {
            // Puts the image back to full scale and its first animation frame, undoing what
            // showProgress sets.
            requireBinding().animatedImage.scaleX = 1f
            requireBinding().animatedImage.scaleY = 1f
            requireBinding().animatedImage.progress = 0f
            val lockFrame = requireBinding().contentContainer
            // Applied without a transition, so the image jumps to the center_anchor position at
            // once.
            val constraintSet = createTopConstraints(
                lockFrame
            )
            constraintSet.applyTo(lockFrame)
        }
    }

    /**
     * Clones the current constraints so only the image's vertical links change; tying both top and
     * bottom to the same edges of center_anchor with zero margin centers the image vertically on
     * that anchor. The set is returned unapplied so each caller chooses whether to animate it.
     */
    private fun createTopConstraints(lockFrame: ConstraintLayout): ConstraintSet {
        val tempConstraintSet = ConstraintSet()
        tempConstraintSet.clone(lockFrame)
        tempConstraintSet.connect(
            R.id.animated_image,
            ConstraintSet.TOP,
            R.id.center_anchor,
            ConstraintSet.TOP,
            0
        )
        tempConstraintSet.connect(
            R.id.animated_image,
            ConstraintSet.BOTTOM,
            R.id.center_anchor,
            ConstraintSet.BOTTOM,
            0
        )
        return tempConstraintSet
    }

    /**
     * Same as createTopConstraints but anchored to animated_image_ghost, the other of the two
     * positions the image moves between.
     */
    private fun createCenterConstraints(lockFrame: ConstraintLayout): ConstraintSet {
        val tempConstraintSet = ConstraintSet()
        tempConstraintSet.clone(lockFrame)
        tempConstraintSet.connect(
            R.id.animated_image,
            ConstraintSet.TOP,
            R.id.animated_image_ghost,
            ConstraintSet.TOP,
            0
        )
        tempConstraintSet.connect(
            R.id.animated_image,
            ConstraintSet.BOTTOM,
            R.id.animated_image_ghost,
            ConstraintSet.BOTTOM,
            0
        )
        return tempConstraintSet
    }

    override fun showProgress() {
        launchInLifecycleScope {
            requireBinding().animatedImage.let {
                // Shrink the lock image to its minimum scale.
                it.scaleX = minScale
                it.scaleY = minScale
                // Progress 1 leaves the image on its last frame; runLockAnimation later reads this
                // to pick the play direction.
                it.progress = 1f
            }
            val lockFrame = requireBinding().contentContainer
            val tempConstraintSet = createCenterConstraints(
                lockFrame
            )
            // Applied directly, so the move to the ghost position is instant.
            tempConstraintSet.applyTo(lockFrame)
        }
    }

    override fun showDialog() {
        launchInLifecycleScope {
            // Only the title text changes here; the title's visibility is handled by
            // setPatternVisible.
            requireBinding().title.setText(R.string.set_pin_code)
        }
    }

    override fun showRepeatPinCode() {
        launchInLifecycleScope {
            requireBinding().title.setText(R.string.repeat_pin_code)
        }
    }

    override fun showKeyboard() {
        launchInLifecycleScope {
            KeyboardHelper.showKeyboard(requireBinding().pinEntryEditText)
        }
    }

    override fun hideKeyboard() {
        launchInLifecycleScope {
            KeyboardHelper.hideKeyboard(
                requireBinding().pinEntryEditText
            )
        }
    }

    override fun setEnabledState(enabled: Boolean) {
        launchInLifecycleScope {
            // beginDelayedTransition must run before the visibility change so the default
            // transition captures the old state and animates the difference; setPatternVisible and
            // showInfo rely on the same order.
            TransitionManager.beginDelayedTransition(requireBinding().contentContainer)
            requireBinding().description.isVisible = enabled
        }
    }

    override fun setBiometricVisible(visible: Boolean) {
        launchInLifecycleScope {
            // The same button is wired to onUnlockWithMasterPasswordClick in setupViews.
            requireBinding().unlockWithMasterPasswordButton.isVisible = visible
        }
    }

    override fun setPatternVisible(visible: Boolean) {
        launchInLifecycleScope {
            TransitionManager.beginDelayedTransition(requireBinding().contentContainer)
            requireBinding().title.isVisible = visible
        }
    }

    /**
     * Moves the image to the center_anchor position, then plays its scale and frame animations
     * before reporting back.
     */
    override fun onBackPressed2() {
        launchInLifecycleScope {
            val lockFrame = requireBinding().contentContainer
            val topConstraintSet = createTopConstraints(lockFrame)

            val transitionSet = TransitionSet()
            // Sequential ordering makes the fade finish before ChangeBounds starts, so the image
            // moves only after the listed views have faded.
            transitionSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)

            // Fade the views around the lock image
            val fadeTransition: Transition = Fade()
            fadeTransition.addTarget(requireBinding().toolbar.root)
            fadeTransition.addTarget(requireBinding().title)
            fadeTransition.addTarget(requireBinding().description)
            fadeTransition.addTarget(requireBinding().pinEntryEditText)
            fadeTransition.addTarget(requireBinding().infoText)
            fadeTransition.addTarget(requireBinding().unlockWithMasterPasswordButton)

            // Has no targets, so it animates bounds changes of any view in lockFrame; only its end
            // starts the next steps.
            val transition: Transition = ChangeBounds()
            transition.setDuration(animationDuration)
            transition.setInterpolator(AccelerateDecelerateInterpolator())
            transition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                }

                // Scales back to 1 with overshoot, then plays the frame animation, then tells the
                // view model; each step runs in the previous step's end callback, so none starts
                // early.
                override fun onTransitionEnd(transition: Transition) {
                    scaleLockImage {
                        runLockAnimation {
                            viewModel.onLockImageMovedToCenter()
                        }
                    }
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionResume(transition: Transition) {
                }
            })

            transitionSet.addTransition(fadeTransition)
            transitionSet.addTransition(transition)

            // Animate the lock image to its new constraints
            TransitionManager.endTransitions(lockFrame)
            // endTransitions on the line above stops any transition still running on lockFrame, so
            // the new one captures settled start values instead of mid-animation bounds.
            TransitionManager.beginDelayedTransition(lockFrame, transitionSet)
            // Applied after beginDelayedTransition so this constraint change is what the
            // transition animates.
            topConstraintSet.applyTo(lockFrame)
        }
    }

    override fun showInfo(info: String?) {
        launchInLifecycleScope {
            TransitionManager.beginDelayedTransition(requireBinding().contentContainer)
            requireBinding().infoText.text = info
            // Null, empty or whitespace-only text hides the view, for example " " leaves it
            // invisible; isInvisible keeps its space so the layout does not jump.
            requireBinding().infoText.isInvisible = info.isNullOrBlank()
        }
    }

    override fun startLockFlow() {
        launchInLifecycleScope {
            // Clearing the field also fires the watcher from setupViews, so the view model
            // receives an empty PIN right away.
            requireBinding().pinEntryEditText.text = null
        }
    }

    override fun resetScreen() {
        // Runs the reverse order of onBackPressed2: frame animation first, then shrink to
        // minScale, then move to the ghost position under ChangeBounds, then
        // onLockImageMovedToTop.
        launchInLifecycleScope {
            runLockAnimation {
                scaleLockImage(minScale) {
                    // Launched again because this block runs from the scale animation's end
                    // action, not from the outer launch.
                    launchInLifecycleScope {
                        val lockFrame = requireBinding().contentContainer
                        val constraintSet = createCenterConstraints(lockFrame)

                        val transition: Transition = ChangeBounds()
                        transition.setDuration(animationDuration)
                        transition.setInterpolator(AccelerateDecelerateInterpolator())
                        transition.addListener(object : Transition.TransitionListener {
                            override fun onTransitionStart(transition: Transition) {
                            }

                            override fun onTransitionEnd(transition: Transition) {
                                viewModel.onLockImageMovedToTop()
                            }

                            override fun onTransitionCancel(transition: Transition) {
                            }

                            override fun onTransitionPause(transition: Transition) {
                            }

                            override fun onTransitionResume(transition: Transition) {
                            }
                        })

                        TransitionManager.beginDelayedTransition(lockFrame, transition)
                        constraintSet.applyTo(lockFrame)
                    }
                }
            }
        }
    }


    /**
     * Plays the image's frame animation toward whichever end it is not at and calls onEnd when
     * playback ends.
     */
    private fun runLockAnimation(onEnd: () -> Unit) {
        launchInLifecycleScope {
            val growing = (requireBinding().animatedImage.speed >= 0)
            val minFrame = requireBinding().animatedImage.progress == 0f
            // Reverses when the image is past frame zero while moving forward, or at frame zero
            // while moving backward. Example: speed 1 and progress 1, as left by showProgress,
            // flips to backward; speed -1 and progress 0 flips to forward; speed 1 and progress 0
            // plays forward unchanged.
            if ((growing && !minFrame) || (!growing && minFrame)) {
                requireBinding().animatedImage.reverseAnimationSpeed()
            }
            // Clearing old listeners keeps onEnd callbacks from earlier calls from firing again
            // when this playback ends.
            requireBinding().animatedImage.removeAllAnimatorListeners()
            requireBinding().animatedImage.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            requireBinding().animatedImage.setMaxFrame(25)
            requireBinding().animatedImage.playAnimation()
        }
    }

    /**
     * Animates both scale axes to the given scale with an overshoot, so the image briefly passes
     * the target before settling. onEnd runs from withEndAction, which ViewPropertyAnimator skips
     * if the animation is cancelled. The default of 1 restores full size, as onBackPressed2 uses.
     */
    private fun scaleLockImage(
        scale: Float = 1f,
        onEnd: () -> Unit
    ) {
        launchInLifecycleScope {
            requireBinding().animatedImage.animate()
                .setInterpolator(OvershootInterpolator())
                .scaleX(scale)
                .scaleY(scale)
                .withEndAction { onEnd() }
                .start()
        }
    }

    /**
     * Throws IllegalStateException whenever binding is null, that is before onCreateView or after
     * onDestroyView.
     */
    private fun requireBinding(): FragmentPinUnlockBinding {
        return binding ?: throw IllegalStateException()
    }
}
