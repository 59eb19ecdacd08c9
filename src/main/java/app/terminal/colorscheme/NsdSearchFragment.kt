/*
 * Screen that lists network service discovery suggestions, driven by a Moxy presenter. onViewReady
 * wires pull-to-refresh and the list adapter, then starts discovery; the presenter pushes
 * suggestions and refresh state back through the view methods. A tapped suggestion goes to the
 * presenter, which calls onSuggestionSelected to hand it to the listener and pop this screen. Each
 * view callback runs its work through launch, and the binding exists only between onCreateView and
 * onDestroyView.
 */
package app.terminal.colorscheme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.NsdSearchBinding
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.NsdSearchView
import com.server.auditor.ssh.client.presenters.NsdSearchScreenPresenter
import com.server.auditor.ssh.client.widget.setup
import app.screens.ListLoadingHost
import listeners.SuggestionListener
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import adapters.SuggestionsAdapter
import app.lifecycle.launch
import suggestions.NsdSuggestion

class NsdSearchFragment : MvpAppCompatFragment(),
    NsdSearchView,
    ListLoadingHost {

    private val presenter by moxyPresenter {
        NsdSearchScreenPresenter()
    }

    private var binding: NsdSearchBinding? = null
    /**
     * Throws when used before onCreateView or after onDestroyView.
     */
    private val requireBinding: NsdSearchBinding
        get() = binding ?: throw IllegalStateException()

    private var adapter: SuggestionsAdapter? = null

    private var listener: SuggestionListener? = null

    override fun onViewReady() {
        launch {
            requireBinding.swipeRefreshLayout.setup()
            requireBinding.swipeRefreshLayout.setSwipeableChildren(R.id.hosts_suggestions_recycler_view)
            // Pulling to refresh restarts discovery rather than just reloading the list.
            requireBinding.swipeRefreshLayout.setOnRefreshListener {
                presenter.restartDiscovery()
            }
            // The adapter starts empty; taps are forwarded to the presenter instead of being
            // handled here.
            adapter = SuggestionsAdapter(arrayListOf()) { suggestion ->
                presenter.showSuggestion(suggestion)
            }
            requireBinding.recyclerView.layoutManager = LinearLayoutManager(activity)
            requireBinding.recyclerView.adapter = adapter

            presenter.initAndStartDiscovery(
                context = requireContext()
            )
        }
    }

    override fun getTitleRes(): Int {
        return R.string.select_bonjour
    }

    override fun showSuggestions(suggestions: List<NsdSuggestion>) {
        launch {
            // Before onViewReady creates the adapter, suggestions are dropped.
            adapter?.setItems(suggestions)
        }
    }

    override fun startRefreshing() {
        launch {
            if (!requireBinding.swipeRefreshLayout.isRefreshing()) {
                // Swiping stays disabled while refreshing so a second refresh cannot start;
                // stopRefreshing re-enables it.
                requireBinding.swipeRefreshLayout.isEnabled = false
                requireBinding.swipeRefreshLayout.isRefreshing = true
            }
        }
    }

    override fun stopRefreshing() {
        launch {
            requireBinding.swipeRefreshLayout.isEnabled = true
            requireBinding.swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onSuggestionSelected(suggestion: NsdSuggestion) {
        launch {
            listener?.onSuggestionSelected(suggestion)
            // Pops back even when no listener was set.
            parentFragmentManager.popBackStack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = NsdSearchBinding.inflate(
            layoutInflater,
            container,
            false
        )

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Held only in this instance's field, so it must be set again if the fragment is recreated.
     */
    fun setListener(listener: SuggestionListener) {
        this.listener = listener
    }

}
