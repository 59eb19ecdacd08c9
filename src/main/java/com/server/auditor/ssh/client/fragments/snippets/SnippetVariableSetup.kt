/*
 * Runs the screen where the user fills in a snippet's variables one at a time before the snippet
 * is run or handed back. A Moxy presenter, built from the navigation arguments, drives the screen
 * by calling this fragment's view methods, and each of those posts its UI work through
 * FragmentCoroutineLauncher. Text typed into the edit field is written into the current
 * VariableInfo, and the presenter is told after each change. The presenter then restyles the
 * annotations, advances to the next variable, and ends by setting the activity result. The result
 * is either canceled or OK with the snippet extras.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.navigation.fragment.navArgs
import arguments.SnippetArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.snippets.SnippetVariableSetupView
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin
import com.server.auditor.ssh.client.presenters.snippets.SnippetVariableSetupPresenter
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import databinding.FragmentSnippetVariableSetupBinding
import coroutines.FragmentCoroutineLauncher
import app.sync2.FontSettings
import kotlin.math.roundToInt
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.hostmenu.KeyboardHelper
import app.hostmenu.ThemeUtils

class SnippetVariableSetup : MvpAppCompatFragment(), SnippetVariableSetupView {

    private val viewModel: SnippetArgs by navArgs()

    private var _binding: FragmentSnippetVariableSetupBinding? = null
    /**
     * The getter is valid only between onCreateView and onDestroyView; outside that window it
     * throws IllegalStateException.
     */
    private val binding get() = _binding ?: throw IllegalStateException()

    /**
     * Remembers the watcher added by the last showVariable call so it can be detached before the
     * field is refilled. Without this, setText for a new variable would fire the old watcher and
     * overwrite the previous variable's value.
     */
    private var variableTextWatcher: TextWatcher? = null

    /**
     * These are lazy so that requireContext runs on first use, when the fragment is attached, not
     * at construction.
     */
    private val accentColor: Int by lazy { resolveAccentColor() }
    /**
     * Each of these drawables is loaded once and shared by every unfilled annotation.
     */
    private val unfilledBackground: Drawable? by lazy { loadUnfilledBackground() }
    private val unfilledLeftBackground: Drawable? by lazy { loadUnfilledLeftBackground() }
    private val unfilledMidBackground: Drawable? by lazy { loadUnfilledMidBackground() }
    private val unfilledRightBackground: Drawable? by lazy { loadUnfilledRightBackground() }

    private val variableStorage: FontSettings by lazy { createVariableStorage() }

    /**
     * The presenter receives the snippet, session id, execute flag and source from the navigation
     * arguments; these are the values it later passes back to finishWithSnippet.
     */
    private val presenter by moxyPresenter {
        SnippetVariableSetupPresenter(
            viewModel.snippet,
            viewModel.sessionId,
            viewModel.executeImmediately,
            viewModel.snippetSource
        )
    }

    companion object {
        private const val GONE_VISIBILITY = View.GONE
    }

    // region Lazy resource loaders
    private fun createVariableStorage(): FontSettings {
        // The storage is used here only to read currentTypeface for the snippet text.
        val context = requireContext()
        val repository = AppStorage.getInstance().insensitiveKeyValueRepository
        return FontSettings(context, repository)
    }

    private fun resolveAccentColor(): Int {
        val color = ThemeUtils.resolveThemeColor(requireContext(), R.attr.colorAccent)
        // 255 * 25 / 100.0 is 63.75, which rounds to 64, so the theme accent is drawn at about 25%
        // opacity behind the current variable.
        val opacity = (255 * 25 / 100.0).roundToInt()
        return ColorUtils.setAlphaComponent(color, opacity)
    }

    private fun loadUnfilledBackground(): Drawable? {
        // mutate() gives this drawable its own state, so changes to it do not reach other
        // drawables loaded from the same resource.
        return ContextCompat.getDrawable(requireContext(), R.drawable.snippet_variable_unfilled_bg)?.mutate()
    }

    private fun loadUnfilledLeftBackground(): Drawable? {
        return ContextCompat.getDrawable(requireContext(), R.drawable.snippet_variable_unfilled_left_bg)?.mutate()
    }

    private fun loadUnfilledMidBackground(): Drawable? {
        return ContextCompat.getDrawable(requireContext(), R.drawable.snippet_variable_unfilled_mid_bg)?.mutate()
    }

    private fun loadUnfilledRightBackground(): Drawable? {
        return ContextCompat.getDrawable(requireContext(), R.drawable.snippet_variable_unfilled_right_bg)?.mutate()
    }
    // endregion

    private fun hideKeyboard() {
        val inputManager = requireActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // The soft keyboard is hidden using the edit text's window token, so the view must still
        // be attached when this runs.
        inputManager.hideSoftInputFromWindow(
            binding.snippetVariableEditText.windowToken,
            0
        )
    }

    private fun updateRunButton() {
        binding.header.headerTitle.text = getString(R.string.snippet_variable_setup_title)

        // Continue mode shows a text-only "continue" button. Otherwise the button gets a play icon
        // on its left and the "run" label.
        if (viewModel.isContinueMode) {
            binding.runButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            binding.runButton.text = getString(R.string.continue_title)
        } else {
            binding.runButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play, 0, 0, 0)
            binding.runButton.text = getString(R.string.run)
        }

        // The header's run area reports onRunAreaClicked, a separate presenter event from the run
        // button's onRunButtonClicked.
        binding.header.runArea.setOnClickListener {
            handleRunClick(it)
        }
    }

    private fun bindClickListeners() {
        binding.runButton.setOnClickListener {
            handleContinueClick(it)
        }

        // The action button reports onActionButtonClicked, the same event raised by the keyboard's
        // Next action or the Enter key in showVariable.
        binding.actionButton.setOnClickListener {
            handleCancelClick(it)
        }
    }

    private fun handleCancelClick(view: View) {
        presenter.onActionButtonClicked()
    }

    private fun handleContinueClick(view: View) {
        presenter.onRunButtonClicked()
    }

    private fun handleRunClick(view: View) {
        presenter.onRunAreaClicked()
    }

    private fun setupTextView() {
        // LinkMovementMethod lets clickable spans in the snippet text receive taps. The
        // transparent highlight stops the tapped span from being tinted.
        binding.snippetTextView.highlightColor = Color.TRANSPARENT

        binding.snippetTextView.movementMethod = LinkMovementMethod.getInstance()

        // If no typeface is stored, the view keeps its default font.
        variableStorage.currentTypeface?.let {
            binding.snippetTextView.typeface = it
        }
    }

    override fun updateActionButtonText(isDone: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            binding.actionButton.setText(if (isDone) R.string.done else R.string.next)
        }
    }

    override fun invalidateSnippetText() {
        FragmentCoroutineLauncher.launch(this) {
            binding.snippetTextView.postInvalidate()
        }
    }

    override fun updateAnnotationStyle(
        annotation: TextRoundedBgAnnotation,
        isCurrent: Boolean,
        isFilled: Boolean
    ) {
        FragmentCoroutineLauncher.launch(this) {
            // Only the current variable gets the translucent accent fill; passing null clears the
            // fill on all the others.
            annotation.setBackgroundColor(if (isCurrent) accentColor else null)

            // Filled or current variables get no outline drawables. Only a variable that is
            // neither current nor filled gets the unfilled backgrounds, as a whole drawable plus
            // left, mid and right pieces. For example, current=false and filled=true gives no
            // outline, while false and false gives the outline.
            if (isFilled || isCurrent) {
                annotation.setDrawable(null)
                annotation.setDrawableLeft(null)
                annotation.setDrawableMid(null)
                annotation.setDrawableRight(null)
            } else {
                annotation.setDrawable(unfilledBackground)
                annotation.setDrawableLeft(unfilledLeftBackground)
                annotation.setDrawableMid(unfilledMidBackground)
                annotation.setDrawableRight(unfilledRightBackground)
            }
        }
    }

    override fun cancelAndFinish() {
        // Uses launchNow, where the other finishing paths use launch. It ends the host activity
        // with RESULT_CANCELED and no data.
        FragmentCoroutineLauncher.launchNow(this) {
            val activity = requireActivity()
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }

    override fun setEditTextLayoutVisible(isVisible: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            // When hiding, the presenter is told and the keyboard is closed before the layout is
            // set to GONE.
            if (!isVisible) {
                presenter.onEditTextHidden()
                hideKeyboard()
            }
            val visibility = if (isVisible) View.VISIBLE else GONE_VISIBILITY
            binding.snippetVariableEditTextLayout.visibility = visibility
        }
    }

    override fun finishWithSnippet(
        snippetItem: SnippetItem,
        sessionId: Int,
        executeSnippetImmediately: Boolean,
        snippetSource: SnippetSourceOrigin
    ) {
        FragmentCoroutineLauncher.launch(this) {
            val activity = requireActivity()
            val resultIntent = Intent().apply {
                // These string keys are the contract with whoever reads this activity result, so a
                // reader must use exactly the same keys.
                putExtra("snippetItemExtraKey", snippetItem)
                putExtra("sessionIdExtraKey", sessionId)
                putExtra("executeSnippetImmediatelyExtraKey", executeSnippetImmediately)
                putExtra("snippetSourceOriginExtraKey", snippetSource)
            }
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }
    }

    override fun finishActivity() {
        FragmentCoroutineLauncher.launch(this) {
            val activity = requireActivity()
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }

    override fun setSnippetText(text: Editable) {
        FragmentCoroutineLauncher.launch(this) {
            // SPANNABLE keeps the annotation spans, so updateAnnotationStyle can change them in
            // place and invalidateSnippetText can redraw them.
            binding.snippetTextView.setText(text, TextView.BufferType.SPANNABLE)
        }
    }

    override fun initializeViews() {
        // Sets the button labels, then prepares the text view, then attaches the click listeners.
        FragmentCoroutineLauncher.launchNow(this) {
            updateRunButton()
            setupTextView()
            bindClickListeners()
        }
    }

    override fun setActionButtonVisible(isVisible: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            binding.actionButton.visibility = if (isVisible) View.VISIBLE else GONE_VISIBILITY
        }
    }

    override fun setRunButtonEnabled(isEnabled: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            binding.runButton.isEnabled = isEnabled
        }
    }

    override fun showVariable(variableInfo: SnippetVariableSetupPresenter.VariableInfo) {
        FragmentCoroutineLauncher.launch(this) {
            // On the first call the stored watcher is still null.
            binding.snippetVariableEditText.removeTextChangedListener(variableTextWatcher)

            binding.snippetVariableEditTextLayout.hint = variableInfo.hint
            binding.snippetVariableEditText.setText(variableInfo.value)
            // Puts the caret after the existing value; if the text is null the length counts as 0.
            val textLength = binding.snippetVariableEditText.text?.length ?: 0
            binding.snippetVariableEditText.setSelection(textLength)

            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Every edit is copied into this particular VariableInfo, and then the
                    // presenter is notified so it can re-evaluate the screen.
                    variableInfo.updateValue(s.toString())
                    presenter.onVariableTextChanged()
                }
            }

            binding.snippetVariableEditText.addTextChangedListener(textWatcher)
            variableTextWatcher = textWatcher

            // The IME Next action or a hardware Enter key-down moves on just like the action
            // button. Returning true consumes the event; other actions fall through.
            binding.snippetVariableEditText.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                    (event != null && event.action == KeyEvent.ACTION_DOWN &&
                            event.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    presenter.onActionButtonClicked()
                    true
                } else {
                    false
                }
            }

            // The keyboard is opened again each time a variable is shown.
            KeyboardHelper.showKeyboard(binding.snippetVariableEditText)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass's return value is ignored; the view comes from the inflated binding
        // instead.
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentSnippetVariableSetupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Clearing the binding releases the view hierarchy. Any later use of binding throws until
        // onCreateView runs again.
        _binding = null
        super.onDestroyView()
    }
}
