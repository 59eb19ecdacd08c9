/*
 * Shows a terminal color scheme picker with a live preview text view, and can also show typeface
 * and font size controls. The companion factories put one mode flag in the arguments, and onCreate
 * passes both flags to the presenter. The presenter then fills the screen through the view
 * callbacks (scheme list, colors, typeface, size, selected index). User input from the spinners,
 * seek bar, default button and save menu item goes back to the presenter. finishWithResult hands
 * the font choice to the registered listener and pops this fragment; the view binding is only
 * valid between onCreateView and onDestroyView.
 */
package app.terminal.colorscheme

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import databinding.FragmentColorSchemeSettingsBinding
import app.terminal2.TerminalThemeManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.ColorSchemeManagerView
import com.server.auditor.ssh.client.presenters.ColorSchemeManagerScreenPresenter
import app.screens.ListLoadingHost
import fonts.FontSettingsListener
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate
import coroutines.io
import app.analytics.AvoAnalytics

class ColorSchemeSettingsFragment : MvpAppCompatFragment(), ColorSchemeManagerView, ListLoadingHost {

    /**
     * The presenter is built lazily by this lambda from the theme manager and the insensitive
     * key-value repository, and is stored under a tag made from the presenter's class name.
     */
    private val presenterDelegate = MoxyKtxDelegate(
        mvpDelegate,
        ColorSchemeManagerScreenPresenter::class.java.name + ".presenter"
    ) {
        ColorSchemeManagerScreenPresenter(
            TerminalThemeManager.getInstance(requireContext()),
            AppStorage.getInstance().insensitiveKeyValueRepository
        )
    }
    private val presenter by presenterDelegate

    /**
     * Null before onCreateView and after onDestroyView, so anything that touches views must go
     * through requireBinding.
     */
    private var binding: FragmentColorSchemeSettingsBinding? = null
    private var listener: FontSettingsListener? = null
    /**
     * Starts as the color settings title; showFontSettingsTitle swaps it for the font title, which
     * getTitleResId then reports.
     */
    private var titleResId: Int = R.string.color_settings_dialog_title

    override fun getTitleResId(): Int = titleResId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, presenter.initialize is never called. Each factory sets only one
        // flag, so the other one reads as false.
        arguments?.let {
            val isSettingsMode = it.getBoolean(ARG_SETTINGS_MODE, false)
            val isGroupEditor = it.getBoolean(ARG_GROUP_EDITOR, false)
            presenter.initialize(isSettingsMode,isGroupEditor)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // root itself.
        binding = FragmentColorSchemeSettingsBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here means a late callback fails in requireBinding instead of
        // writing to detached views.
        binding = null
    }

    /**
     * Despite the name, this only forwards the scheme name to the presenter to be saved; no view
     * changes here.
     */
    fun showCurrentColorScheme(currentColorScheme: String) {
        io {
            presenter.saveCurrentColorScheme(currentColorScheme)
        }
    }

    fun showDefaultColorScheme(defaultColorScheme: String) {
        io {
            presenter.saveDefaultColorScheme(defaultColorScheme)
        }
    }

    /**
     * Only the most recent listener is kept; finishWithResult notifies it if one is set.
     */
    fun setFontSettingsListener(onFontSettingsChanged: FontSettingsListener) {
        io {
            listener = onFontSettingsChanged
        }
    }

    override fun showFontSettingsTitle() {
        io {
            titleResId = R.string.font_settings_dialog_title
        }
    }

    override fun showFontSize(fontSize: Int) {
        io {
            requireBinding().chooseFontSize.setText(fontSize.toString())
            requireBinding().previewText.textSize = fontSize.toFloat()
        }
    }

    override fun selectSchemeIndex(position: Int) {
        io {
            requireBinding().chooseSchemeSpinner.setSelection(position)
        }
    }

    override fun showColorSchemes(
        terminalSchemeNames: List<String>,
        fontPath: String,
        fontSize: Int,
        showFontControls: Boolean
    ) {
        // Font controls and the default scheme button are mutually exclusive. With font controls
        // the button is hidden, otherwise the seven font views are hidden. The preview, spinner
        // and click handler are set up in both cases.
        io {
            if (showFontControls) {
                setupFontSpinner(fontPath)
                setupFontSizeSlider(fontSize)
                hideDefaultSchemeButton()
            } else {
                hideFontControls()
            }
            setupMenu()
            applyFontSettings(fontSize, fontPath)
            setupSchemeSpinner(terminalSchemeNames)
            setupDefaultSchemeButton()
        }
    }

    override fun showTypeface(selectedTypeface: TypefaceModel) {
        io {
            AvoAnalytics.getInstance().requestEventColorSchemeTypefaceSet(selectedTypeface.typefaceTitle)
            val typeface = Typeface.createFromAsset(requireContext().assets, selectedTypeface.typefacePath)
            requireBinding().previewText.typeface = typeface
        }
    }

    override fun showColors(backgroundColor: Int, textColor: Int) {
        io {
            requireBinding().previewText.setTextColor(textColor)
            requireBinding().previewText.setBackgroundColor(backgroundColor)
        }
    }

    override fun finishWithResult(fontSize: Int?, fontName: String, typefaceModel: TypefaceModel) {
        io {
            // fontSize is passed through unchanged, including null.
            listener?.let {
                it.onFontSettingsChanged(fontSize, fontName, typefaceModel)
            }
            // Closes this screen after the result is delivered, so the listener sees the values
            // before the fragment leaves the back stack.
            parentFragmentManager.popBackStack()
        }
    }

    companion object Factory {
        private const val ARG_SETTINGS_MODE = "is_settings_mode"
        private const val ARG_GROUP_EDITOR = "is_group_editor"
        /**
         * The smallest font size the seek bar can express; the bar's progress is always offset by
         * this value.
         */
        private const val MIN_FONT_SIZE = 2

        fun newSettingsInstance(): ColorSchemeSettingsFragment {
            return ColorSchemeSettingsFragment().apply {
                arguments = Bundle().apply { putBoolean(ARG_SETTINGS_MODE, true) }
            }
        }

        fun newGroupEditorInstance(): ColorSchemeSettingsFragment {
            return ColorSchemeSettingsFragment().apply {
                arguments = Bundle().apply { putBoolean(ARG_GROUP_EDITOR, true) }
            }
        }
    }

    private fun requireBinding(): FragmentColorSchemeSettingsBinding =
        binding ?: throw IllegalStateException()

    private fun hideDefaultSchemeButton() {
        io {
            requireBinding().buttonDefaultScheme.visibility = View.GONE
        }
    }

    private fun hideFontControls() {
        io {
            requireBinding().typefaceTitle.visibility = View.GONE
            requireBinding().chooseTypefaceSpinner.visibility = View.GONE
            requireBinding().fontSizeLabel.visibility = View.GONE
            requireBinding().fontSizeSeekBar.visibility = View.GONE
            requireBinding().minFontSize.visibility = View.GONE
            requireBinding().chooseFontSize.visibility = View.GONE
            requireBinding().maxFontSize.visibility = View.GONE
        }
    }

    private fun setupFontSizeSlider(fontSize: Int) {
        // With max 70 and the offset of MIN_FONT_SIZE, the slider covers sizes 2 to 72. For
        // example, size 14 sets progress 12, and dragging to 70 reports size 72.
        requireBinding().fontSizeSeekBar.max = 70
        // Progress 0 holds MIN_FONT_SIZE.
        requireBinding().fontSizeSeekBar.progress = fontSize - MIN_FONT_SIZE
        requireBinding().chooseFontSize.setText(fontSize.toString())
        // The listener is attached after the initial progress is set, so restoring the stored size
        // does not call updateFontSize. Every later change, from the user or from code, does.
        requireBinding().fontSizeSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                presenter.updateFontSize(progress + MIN_FONT_SIZE)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    private fun setupMenu() {
        // Bound to the view lifecycle and RESUMED, so the save item is only present while this
        // view is resumed and is removed when the view is destroyed.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.editor_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.save) { presenter.saveChanges() }
                // Every item is reported as handled, not only save.
                return true
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun setupSchemeSpinner(terminalSchemeNames: List<String>) {
        val adapter = ArrayAdapter(requireContext(), R.layout.headerspiner, terminalSchemeNames)
        adapter.setDropDownViewResource(R.layout.simple_list_item)
        // The listener is attached before the adapter, so the spinner's first selection report
        // after it gets data also reaches updateSelectedScheme.
        requireBinding().chooseSchemeSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    presenter.updateSelectedScheme(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        requireBinding().chooseSchemeSpinner.adapter = adapter
    }

    private fun setupFontSpinner(fontPath: String) {
        val entries = requireContext().resources.getStringArray(R.array.FontArray)
        val values = requireContext().resources.getStringArray(R.array.FontValues)
        val adapter = ArrayAdapter(requireContext(), R.layout.headerspiner, entries)
        adapter.setDropDownViewResource(R.layout.simple_list_item)
        // entries (display names) and values (asset paths) are read as parallel arrays: a spinner
        // position indexes both, and the presenter receives both to resolve the typeface.
        val selectedTypefaceIndex = values.indexOf(fontPath)
        requireBinding().chooseTypefaceSpinner.adapter = adapter
        requireBinding().chooseTypefaceSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    presenter.selectTypeface(position, entries, values)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        // If fontPath is not in the values array, no selection is made, and the spinner keeps its
        // default first entry.
        if (selectedTypefaceIndex != -1) {
            requireBinding().chooseTypefaceSpinner.setSelection(selectedTypefaceIndex)
        }
    }

    private fun applyFontSettings(fontSize: Int, fontPath: String) {
        requireBinding().previewText.textSize = fontSize.toFloat()
        // fontPath is read as an asset path here, the same form as the FontValues entries matched
        // in setupFontSpinner.
        val typeface = Typeface.createFromAsset(requireContext().assets, fontPath)
        requireBinding().previewText.typeface = typeface
    }

    private fun setupDefaultSchemeButton() {
        // Only delegates to the presenter; the click handler is attached even when the button was
        // hidden for font mode.
        requireBinding().buttonDefaultScheme.setOnClickListener { presenter.resetToDefaultScheme() }
    }
}
