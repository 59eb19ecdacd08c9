/*
 * Shows one known host's address and key, and lists the saved hosts whose address matches it;
 * tapping a row opens a connection to that host. The KnownHost comes from the arguments bundle
 * filled by newInstance and is parsed lazily on first use. onCreateView inflates the binding
 * before setupHostHeader reads it, and onDestroyView clears it, so requireBinding throws outside
 * that window. The search state is switched off once the list is shown and back on when the view
 * is destroyed.
 */
package knownhosts

import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.base.BaseFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.KnownHost
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import coroutines.launchInFragment
import databinding.KnownHostsBinding
import app.di.ServiceContainer
import app.quaviria.CheckedChangeListener
import app.quaviria.HostItem
import quaviria.HostsAdapter
import app.quaviria.InteractListener
import app.hostmenu.SharedStateHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.navigation.ResponsiveGridController
import app.navigation.SearchStateEvent
import app.screens.ListLoadingHost

class KnownHostsFragment() : BaseFragment(), ListLoadingHost {

    private var binding: KnownHostsBinding? = null

    private val host: KnownHost by lazy {
        parseHostArgument()
    }

    /**
     * Holds the matched hosts in the same order as the adapter rows, so a clicked position indexes
     * straight into this list.
     */
    private val hosts = ArrayList<Host>()
    private val selectionHelper = ResponsiveGridController()

    private val itemListener = object : InteractListener {
        override fun onItemTouch(
            position: Int,
            point: Point?,
            checkedChangeListener: CheckedChangeListener?
        ): Boolean {
            return false
        }

        override fun onItemLongClick(
            position: Int,
            checkedChangeListener: CheckedChangeListener?
        ): Boolean {
            return false
        }

        override fun onItemClick(position: Int, checkedChangeListener: CheckedChangeListener?) {
            val activity = activity as SshNavigationDrawerActivity? ?: return
            val item = hosts[position]
            activity.openHostConnection(item, false)
        }

    }

    private fun setupHostHeader() {
        launchInFragment {
            // strip any brackets if present
            requireBinding().hostText.text =
                host.host.replace("[", "").replace("]", "")
            requireBinding().keyText.text = host.key
            // Matching runs after the header is set and before the list is built, because
            // populateList reads the hosts that this call fills.
            loadMatchingHosts()
            populateList()

            // Paired with the event posted in onDestroyView, which turns the search state back on.
            SharedStateHolder.getInstance().post(SearchStateEvent(false))
        }
    }

    private fun requireBinding() = binding ?: throw IllegalStateException()

    @Suppress("DEPRECATION")
    private fun parseHostArgument(): KnownHost {
        // API 33 and later use the typed getParcelable; older releases fall back to the deprecated
        // form, which the suppression covers.
        val host = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(KEY_HOST, KnownHost::class.java)
        } else {
            arguments?.getParcelable<KnownHost>(KEY_HOST)
        }

        return host ?: throw IllegalArgumentException("KnownHost may not be null")
    }

    private fun populateList() {
        // The hosts section is hidden when nothing matched, and a new adapter is built from the
        // current list on each call.
        requireBinding().hostsLayout.isVisible = hosts.isNotEmpty()
        val items = hosts.map { HostItem(it) }
        requireBinding().hostsRecycler.run {
            adapter = HostsAdapter(items, itemListener)
            selectionHelper.attach(requireActivity(), this)
        }
    }

    /**
     * Takes the text inside leading brackets, else the text before the first colon, so "[a.b]:22"
     * and "a.b" both give "a.b"; an IPv6 address without brackets is cut at its first colon.
     */
    private suspend fun loadMatchingHosts() {
        // Hosts come in pairs [host.example]:1234 so take the part inside the brackets, or the
        // part before the first colon
        val hostName = if (host.host.startsWith("[") && host.host.contains("]")) {
            // For "[a.b]:22", indexOf("]") is 4, so substring(1, 4) gives "a.b".
            host.host.substring(1, host.host.indexOf("]"))
        } else {
            // For "a.b:22" the split gives ["a.b", "22"] and element 0 is kept; any stray brackets
            // are then removed.
            host.host.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[0]
                .replace("[", "")
                .replace("]", "")
        }

        val loadedItems = withContext(Dispatchers.IO) {
            // The saved hosts are read off the main thread on Dispatchers.IO.
            ServiceContainer.getInstance().hostsDbAdapter.itemsForBaseAdapter
        }

        // local filter host items by host name
        hosts.clear()
        // The list is cleared first so repeated loads do not pile up. Matching is exact,
        // case-sensitive string equality against each item's host.
        val matchingItems = loadedItems.filter { item ->
            hostName == item.host
        }
        hosts.addAll(matchingItems)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = KnownHostsBinding.inflate(inflater, container, false)
        setupHostHeader()
        return wrapContentView(requireBinding().root)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        selectionHelper.detach()
        SharedStateHolder.getInstance().post(SearchStateEvent(true))
        binding = null
    }

    override fun getTitleRes(): Int {
        return R.string.known_hosts_title
    }

    companion object {
        private const val KEY_HOST = "known_host_key"

        @JvmStatic
        fun newInstance(knownHost: KnownHost) = KnownHostsFragment().apply {
            val args = Bundle()
            args.putParcelable(KEY_HOST, knownHost)
            arguments = args
        }
    }
}
