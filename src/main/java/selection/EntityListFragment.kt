/*
 * Builds a plain ListView from pairs of label and entity, read from the ServiceContainer's
 * identity and SSH key adapters. The list is read once per view creation. A tap uses its position
 * to index that same list, so labels and entities stay aligned.
 */
package selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.di.ServiceContainer
import app.ssh.keys.SshKeyItem
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * Picks a keychain entity for an editor: the keychain's identities and keys, one line each; a tap
 * hands the Identity or SshKeyItem to the listener.
 */
class EntityListFragment : Fragment() {

    fun interface OnEntitySelectedListener {
        fun onEntitySelected(item: Any)
    }

    /**
     * Null until set; taps before then are ignored.
     */
    private var listener: OnEntitySelectedListener? = null

    fun setOnEntitySelectedListener(listener: OnEntitySelectedListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val items = loadItems()
        val listView = ListView(requireContext())
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items.map { it.first })
        // Positions match indices in items, because the adapter was built from items in the same
        // order.
        listView.setOnItemClickListener { _, _, position, _ -> listener?.onEntitySelected(items[position].second) }
        return listView
    }

    private fun loadItems(): List<Pair<String, Any>> {
        val container = ServiceContainer.getInstance()
        // Hidden identities are left out. The label is the title if it is not blank, else the
        // username, else "", e.g. title "  " with username "root" gives "root".
        val identities = container.identityDBAdapter.itemListWhichNotDeleted
            .filter { it.isVisible }
            .map { model ->
                val identity = Identity(model.username, model.password, null, true)
                identity.id = model.idInDatabase
                identity.title = model.title
                (model.title?.takeIf { it.isNotBlank() } ?: model.username ?: "") to identity as Any
            }
        // Keys whose status is STATUS_DELETED are dropped; a null label shows as "".
        val keys = container.sshKeyDBAdapter.itemListWhichNotDeleted
            .filter { it.status != SyncableModel.STATUS_DELETED }
            .map { key -> SshKeyItem(key).let { (it.label ?: "") to it as Any } }
        // Identities come before keys in the list.
        return identities + keys
    }

    companion object {
        private const val ARG_SELECTED_ID = "selected_id"
        private const val ARG_MULTIPLE = "multiple"

        fun newInstance(selectedId: Long?, isMultiple: Boolean): EntityListFragment {
            val fragment = EntityListFragment()
            fragment.arguments = Bundle().apply {
                // With a null selectedId the key is simply absent from the arguments; isMultiple
                // is always stored.
                selectedId?.let { putLong(ARG_SELECTED_ID, it) }
                putBoolean(ARG_MULTIPLE, isMultiple)
            }
            return fragment
        }
    }
}
