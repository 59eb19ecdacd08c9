package appearance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment

/**
 * Picks the charset of a host or group: the common charsets, the selected one checked; the
 * inherited one (the group's, else UTF-8) is listed first. A tap reports the pick and goes back.
 */
class CharsetEditorFragment : Fragment() {

    private var selectedCharset: String = "UTF-8"
    private var inheritedCharset: String = "UTF-8"
    private var onCharsetSelected: ((String) -> Unit)? = null

    fun setSelectedCharset(charset: String, onSelected: (String) -> Unit) {
        selectedCharset = charset
        onCharsetSelected = onSelected
    }

    fun setInheritedCharset(charset: String) {
        inheritedCharset = charset
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val charsets = (listOf(inheritedCharset, selectedCharset) + CHARSETS).distinct()
        val listView = ListView(requireContext())
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, charsets)
        listView.setItemChecked(charsets.indexOf(selectedCharset), true)
        listView.setOnItemClickListener { _, _, position, _ ->
            onCharsetSelected?.invoke(charsets[position])
            parentFragmentManager.popBackStack()
        }
        return listView
    }

    private companion object {
        val CHARSETS = listOf("UTF-8", "ISO-8859-1", "ISO-8859-15", "windows-1251", "windows-1252", "KOI8-R",
            "Shift_JIS", "EUC-JP", "GB2312", "Big5", "EUC-KR", "US-ASCII")
    }
}
