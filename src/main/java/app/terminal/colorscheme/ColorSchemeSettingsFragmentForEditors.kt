package app.terminal.colorscheme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.terminal2.TerminalThemeManager
import app.terminal2.TerminalColorScheme

/**
 * Temporary, for the host editor only while ColorSchemeSettingsFragment.kt is still on
 * left-out.txt: the members the config editors call (a scheme list; a tap reports the pick and
 * goes back). Delete this file when ColorSchemeSettingsFragment.kt comes into the build.
 */
class ColorSchemeSettingsFragment : Fragment() {

    private var selected: String? = null
    private var defaultName: String? = null
    private var listener: ((String) -> Unit)? = null

    fun setOnColorSchemeSelectedListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    fun setColorSchemeName(name: String) {
        selected = name
    }

    fun setDefaultColorSchemeName(name: String) {
        defaultName = name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val names = TerminalThemeManager.getInstance(requireContext()).themes
            .mapNotNull { (it as? TerminalColorScheme)?.name }
        val listView = ListView(requireContext())
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, names)
        listView.setItemChecked(names.indexOf(selected ?: defaultName), true)
        listView.setOnItemClickListener { _, _, position, _ ->
            listener?.invoke(names[position])
            parentFragmentManager.popBackStack()
        }
        return listView
    }

    companion object {
        fun newGroupInstance(): ColorSchemeSettingsFragment = ColorSchemeSettingsFragment()
    }
}
