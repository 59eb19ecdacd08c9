/*
 * Shows a form for a variable's name and value, driven by a Moxy presenter. A JSON-encoded
 * key/value entry passed in the arguments is decoded when the presenter is built; it pre-fills
 * both fields and picks the title. The presenter then calls back through the view interface to set
 * required-field errors on the two layouts, write field texts, dim or brighten the save icon and,
 * at the end, hand the pair to the listener and pop the back stack. Edits reach the presenter only
 * after `hideKeyboard` has attached the text watchers.
 */
package variable.ui

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import app.coroutines.withViewContext
import app.databinding.CreateVariableBinding
import app.hostmenu.KeyboardHelper
import app.hostmenu.SharedStateHolder
import app.listener.CreateVariableListener
import app.navigation.BottomAppBarFabController
import app.navigation.SearchStateEvent
import app.di.ServiceLocator
import app.screens.ListLoadingHost
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.R.id as ViewIds
import com.server.auditor.ssh.client.contracts.ProgressView2
import com.server.auditor.ssh.client.presenters.CreateVariablePresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import kotlinx.serialization.decodeFromString

class CreateVariableFragment : MvpAppCompatFragment(), ProgressView2, ListLoadingHost {
    companion object {
        private const val VARIABLE_KEY = "variable_key"
        
        /**
         * A null `variable` still stores the key, with a null value, which `createPresenter`
         * treats as having nothing to pre-fill.
         */
        fun newInstance(variable: String?): CreateVariableFragment {
            
            val arguments = Bundle()
            arguments.putString(VARIABLE_KEY, variable)
            
            val fragment = CreateVariableFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Non-null only between the inflation in `onCreateView` and `onDestroyView`, and it throws
     * `IllegalStateException` outside that window.
     */
    private val requireBinding: CreateVariableBinding
        get() = binding ?: throw IllegalStateException()
    
    private var binding: CreateVariableBinding? = null
    
    private val presenter by moxyPresenter { createPresenter() }
    
    private fun createPresenter(): CreateVariablePresenter {
        var name = ""
        var value = ""
        // The argument holds a JSON-encoded key/value entry of the variable being edited.
        val serialized = arguments?.takeIf { it.containsKey(VARIABLE_KEY) }?.getString(VARIABLE_KEY)
        // A missing, null or blank argument skips decoding and leaves both fields empty.
        if (serialized != null && !serialized.isBlank()) {
            try {
                val entry = ServiceLocator.getJson()
                    .decodeFromString<Map.Entry<String, String>>(serialized)
                name = entry.key
                value = entry.value
            } catch (e: IllegalArgumentException) {
                value = ""
            }
        }
        // Both parts must be non-blank. For example, name "HOST" with value "" gives false, and
        // the title becomes `new_variable`.
        hasPrefilledValues = !name.isBlank() && !value.isBlank()
        return CreateVariablePresenter(name, value)
    }
    
    private var createVariableListener: CreateVariableListener? = null

    /**
     * This starts as false and is only recomputed when the presenter is first created.
     */
    private var hasPrefilledValues = false

    /**
     * Holds the last flag given to `setBackVisible`, and is read each time the menu is rebuilt.
     */
    private var saveEnabled = false

    private val alpha50Value: Int by lazy { resources.getInteger(R.integer.save_item_alpha_50) }
    
    private val alpha100Value: Int by lazy { resources.getInteger(R.integer.save_item_alpha_100) }

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.editor_menu, menu)
            val drawable = menu.findItem(ViewIds.save).icon
            // The icon is only dimmed, not disabled, so tapping save still reaches
            // `validateFields` even at 50 alpha.
            drawable?.alpha = if (saveEnabled) alpha100Value else alpha50Value
        }

        // Returns true only for the save item, consuming that click, and leaves other items to
        // other handlers.
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
            if (menuItem.itemId == ViewIds.save) {
                presenter.validateFields()
                true
            } else false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Search state is posted as off here and as on in `onDestroyView`, so it stays off for
        // this view's whole lifetime.
        SharedStateHolder.getInstance().post(SearchStateEvent(false))

        binding = CreateVariableBinding.inflate(inflater, container, false)
        // The AllCaps filter also applies to text set in code, so names written by `showError` are
        // uppercased too.
        requireBinding.variableName.filters = arrayOf(InputFilter.AllCaps())

        registerMenuProvider()
        showHintDialog()
        
        return requireBinding.root
    }

    /**
     * Each call registers a further pair of watchers, so every edit is then forwarded to the
     * presenter once per call made.
     */
    private fun bindTextWatchers() {
        requireBinding.variableName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                presenter.onNameChanged(s?.toString().orEmpty())
            }
        })

        requireBinding.variableValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                presenter.onValueChanged(s?.toString().orEmpty())
            }
        })
    }

    private fun registerMenuProvider() {
        // Bound to `viewLifecycleOwner` at `RESUMED`, so the save menu shows only while this view
        // is resumed and is removed with the view.
        requireActivity().addMenuProvider(
            menuProvider,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    private fun showHintDialog() {
        // A fresh controller is built and bound to the host activity on every view creation.
        BottomAppBarFabController().apply {
            bind(requireActivity())
            showAll()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SharedStateHolder.getInstance().post(SearchStateEvent(true))
        binding = null
    }

    override fun getTitleResId(): Int =
        if (hasPrefilledValues) R.string.edit_variable else R.string.new_variable

    /**
     * Shows or clears the required-field error on the value layout.
     */
    override fun setProgressVisible(visible: Boolean) {
        withViewContext {
            if (visible) {
                requireBinding.valueLayout.error = getString(R.string.required_field)
            } else {
                requireBinding.valueLayout.error = null
            }
        }
    }
    
    /**
     * Shows or clears the required-field error on the name layout.
     */
    override fun setSaveEnabled(enabled: Boolean) {
        withViewContext {
            if (enabled) {
                requireBinding.nameLayout.error = getString(R.string.required_field)
            } else {
                requireBinding.nameLayout.error = null
            }
        }
    }

    fun setCreateVariableListener(onCreateVariableListener: CreateVariableListener) {
        createVariableListener = onCreateVariableListener
    }

    /**
     * Writes the given text into the name field; if watchers are attached, this also sends it back
     * through `onNameChanged`.
     */
    override fun showError(name: String) {
        withViewContext {
            requireBinding.variableName.setText(name)
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * Stores the flag, then rebuilds the menu so `onCreateMenu` applies the matching icon alpha.
     */
    override fun setBackVisible(visible: Boolean) {
        withViewContext {
            saveEnabled = visible
            requireActivity().invalidateMenu()
        }
    }

    /**
     * Closes the keyboard, passes the pair to the listener if one was set, and pops this fragment
     * off the back stack.
     */
    override fun showIdentity(variable: Pair<String, String>) {
        withViewContext {
            KeyboardHelper.hideKeyboard(requireBinding.root)
            createVariableListener?.onVariableCreated(variable)
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Attaches the name and value watchers so that later edits flow to the presenter.
     */
    override fun hideKeyboard() {
        withViewContext { bindTextWatchers() }
    }

    /**
     * Writes the value field; if watchers are attached, this also triggers `onValueChanged` with
     * the same text.
     */
    override fun showMessage(value: String) {
        withViewContext {
            requireBinding.variableValue.setText(value)
            requireActivity().invalidateOptionsMenu()
        }
    }
}
