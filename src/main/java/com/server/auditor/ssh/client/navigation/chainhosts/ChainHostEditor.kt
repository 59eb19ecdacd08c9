/*
 * Hosts a chain-editing screen: it builds a Moxy presenter from navigation arguments, sends back
 * presses and button clicks to it, and draws whatever the presenter pushes through the
 * ChainHostEditView callbacks. Each callback does its UI work inside launch. Host picking happens
 * on another destination, and the chosen id returns through the back-stack SavedStateHandle key
 * "liveDataHostId" to presenter.onHostIdSelected. The screen closes by finishing the hosting
 * activity, either with the saved chain under "extraChainKey" or with RESULT_CANCELED.
 */
package com.server.auditor.ssh.client.navigation.chainhosts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.ChainHostEditBinding
import com.server.auditor.ssh.client.contracts.ChainHostEditView
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.NavigationLong
import com.server.auditor.ssh.client.presenters.ChainHostEditPresenter
import osicons.OsIconDrawables
import app.icons.OsIconProvider
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import quaviria.HostsAdapter
import app.di.ServiceContainer
import app.quaviria.HostItem
import extensions.launch

class ChainHostEditor: MvpAppCompatFragment(), ChainHostEditView {

    private var _binding: ChainHostEditBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; any access outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding ?: throw IllegalStateException()
    private lateinit var callback: OnBackPressedCallback
    private val viewModel by navArgs<ChainHostEditorArgs>()

    /**
     * Created on first access, so the navigation arguments are read then; selectedHostId is
     * unwrapped to its value before being passed.
     */
    private val presenter by moxyPresenter {
        ChainHostEditPresenter(
            viewModel.finishChainHostNameKey,
            viewModel.chainingHost,
            viewModel.chainingTypeKey,
            viewModel.hostId,
            viewModel.selectedHostId.value
        )
    }

    private var adapter: HostsAdapter? = null
    companion object

    private fun initRecyclerView() {
        // The list starts empty and is only filled by updateHostList, which clears and refills
        // these same items.
        adapter = HostsAdapter(
            emptyList<Any>(),
            presenter
        )
        binding.list.apply {
            layoutManager = object : LinearLayoutManager(this@ChainHostEditor.context) {
                override fun canScrollVertically(): Boolean {
                    return super.canScrollVertically()
                }
            }
            adapter = this@ChainHostEditor.adapter
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val onBackPressedDispatcher = requireActivity().onBackPressedDispatcher

        // Registered with this fragment as lifecycle owner, so a system back press goes to the
        // presenter instead of the default pop.
        callback = onBackPressedDispatcher.addCallback(
            this
        ) {
            presenter.onBackClicked()
        }
        callback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ChainHostEditBinding.inflate(layoutInflater, container, false)

        setupInsets()

        return binding.root
    }

    override fun onDestroy() {
        // Detaches the back callback explicitly before the fragment goes away.
        callback.remove()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment holds no views after they are destroyed.
        _binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        val navController = findNavController()
        val navBackStackEntry = navController.currentBackStackEntry
        val savedStateHandle: SavedStateHandle? = navBackStackEntry?.savedStateHandle

        // The host-selection destination writes the chosen id into this entry's handle; a null
        // value would throw at hostId!!.
        savedStateHandle?.getLiveData<Long?>("liveDataHostId")?.observe(viewLifecycleOwner) { hostId ->
            presenter.onHostIdSelected(hostId!!)
        }


        val previousBackStackEntry = navController.previousBackStackEntry
        // Resets the same key on the entry below to null.
        previousBackStackEntry?.savedStateHandle?.set<Long?>(
            "liveDataHostId",
            null
        )
    }

    private fun setupInsets() {
        // Pads the header by the status/system bar height and the root by the keyboard height, so
        // the content stays above the IME; returning CONSUMED keeps these insets from reaching
        // child views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.header) { view, insets ->
            val headerInset =
                insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(0, headerInset.top, 0, 0)
            binding.root.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun initListeners() = with(binding) {
        save.setOnClickListener {
            presenter.onSaveClicked()
        }
        cancel.setOnClickListener {
            presenter.onBackClicked()
        }
        toolbarTitle.text = "Edit chain"
    }

    override fun showHostSaved(chainHost: ChainingHost?) {
        launch {
            val activity = requireActivity()
            // Returns the edited chain to the caller as an extra before closing the activity.
            activity.setResult(
                2402,
                Intent().putExtra("extraChainKey", chainHost),
            )
            activity.finish()
        }
    }

    override fun showFinalHostName(finalHostName: String) {
        launch {
            binding.hostName.text = finalHostName
        }
    }

    override fun showOsIcon(osModelType: OsIconProvider.OsModelType) {
        launch {
            binding.icon.background = OsIconDrawables.createDrawable(
                osModelType,
                requireActivity()
            )
        }
    }

    override fun refreshChainList() {
        launch {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun bindClickListeners() {
        launch {
            binding.primary.setOnClickListener {
                presenter.onPrimaryClick()
            }

            binding.secondary.setOnClickListener {
                presenter.onSecondaryClick()
            }

            // Listeners and the recycler view are set up only here, so until the presenter calls
            // bindClickListeners, adapter is null and refreshChainList and updateHostList change
            // nothing.
            initListeners()
            initRecyclerView()
        }
    }

    override fun setTitle(title: SpannableStringBuilder) {
        launch {
            binding.title.text = title
        }
    }

    override fun navigateToHostSelection(
        filteredHostId: LongArray,
        hostId: Long?
    ) {
        launch {
            // Passes the ids to filter out and the current host id, wrapped in NavigationLong
            // because it may be null.
            val action = ChainHostEditorDirections.actionChainHostEditorToHostSelection(
                filteredHostId,
                NavigationLong(hostId)
            )
            findNavController().navigate(action)
        }
    }

    override fun closeWithCancel() {
        launch {
            val activity = requireActivity()
            activity.setResult(
                Activity.RESULT_CANCELED,
            )
            activity.finish()
        }
    }

    override fun updateHostList(list: ArrayList<Long>?) {
        launch {
            list?.let {
                // Each id is looked up in the sync repository and ids with no stored host are
                // dropped; for [5, 9] where 9 is unknown, the list ends with one item. A null list
                // leaves the items as they were.
                adapter?.items?.apply { clear(); addAll(list.mapNotNull { ServiceContainer.getInstance().syncRepository.getHostById(it)?.let(::HostItem) }) }
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
