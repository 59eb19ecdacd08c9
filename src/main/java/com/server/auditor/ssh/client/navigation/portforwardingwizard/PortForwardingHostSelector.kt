/*
 * Lets the user pick a host for the port forwarding wizard, acting as the Moxy view for
 * PortForwardingHostSelectorPresenter, which is built from the navigation args. Each overridden
 * view method posts its UI work through FragmentCoroutineLauncher. Row taps go to
 * presenter.selectGroup, taps on the group path go to presenter.selectHost, and both the header
 * button and back press go to presenter.clearHosts. finishWithSelectedHost returns the chosen host
 * id as a fragment result and navigates up. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingHostSelectorView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingHostSelectorPresenter
import app.vault.ui.VaultMenuHelper
import app.cache.BillingProvider
import databinding.FragmentPortForwardingHostSelectorBinding
import app.di.ServiceContainer
import app.quaviria.CheckedChangeListener
import app.quaviria.ContainerItem
import app.quaviria.GroupItem
import app.quaviria.HostItem
import app.quaviria.InteractListener
import app.hostmenu.SnackbarHelper
import app.snippet.target.GroupPathView
import tags.PathTagImpl
import vault.VaultItemFilter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import coroutines.FragmentCoroutineLauncher
import navargs.PortForwardingHostSelectorArgs
import quaviria.HostsAdapter

class PortForwardingHostSelector : MvpAppCompatFragment(), PortForwardingHostSelectorView {

    private var binding: FragmentPortForwardingHostSelectorBinding? = null
    /**
     * Both delegates resolve lazily, so reading args inside this factory works even though args is
     * declared below.
     */
    private val presenter by moxyPresenter {
        PortForwardingHostSelectorPresenter(args)
    }
    private val args: PortForwardingHostSelectorArgs by navArgs()

    /**
     * Assigned only in initPathViewManager, so that method must run before updateGroupPath, or the
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var pathViewManager: GroupPathView
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Only a plain tap does anything; it passes the row position to the presenter. Long click and
     * touch return false, so those events are not consumed.
     */
    private val interactListener = object : InteractListener {
        override fun onItemClick(position: Int, listener: CheckedChangeListener?) {
            presenter.selectGroup(position)
        }

        override fun onItemLongClick(
            position: Int,
            listener: CheckedChangeListener?
        ): Boolean = false

        override fun onItemTouch(
            position: Int,
            point: Point?,
            listener: CheckedChangeListener?
        ): Boolean = false
    }

    /**
     * HostsAdapter takes a drag listener, but this one returns false, so the list gets no further
     * events for a drag that starts.
     */
    private val dragListener = View.OnDragListener { v, event ->
        onDrag(v, event)
    }

    private fun onDrag(v: View, event: DragEvent): Boolean {
        // Drag events are not handled on this screen.
        return false
    }

    override fun initView() {
        FragmentCoroutineLauncher.launch(this) {
            with(requireBinding().header) {
                title.text = getString(R.string.choose_the_host)
                button.apply {
                    setOnClickListener { presenter.clearHosts() }
                }
            }
            // Binds the vault selector to the wizard's target vault, the same value
            // updateContainers filters against.
            VaultMenuHelper.Companion(null).bindVaultSelector(
                requireBinding().vaultSelector,
                args.wizardData.targetEncryptedWith
            )
        }
    }

    override fun updateGroupPath(groupId: Long) {
        FragmentCoroutineLauncher.launch(this) {
            pathViewManager.setCurrentGroup(groupId)
        }
    }

    override fun updateContainers(containersList: List<ContainerItem>) {
        FragmentCoroutineLauncher.launch(this) {
            // Keeps a group or host if its encryptedWith equals the wizard's target vault, or if
            // VaultItemFilter.isVisible allows it given whether BillingProvider reports that vault
            // as available. For example, a host from the target vault is always kept, while a host
            // from another vault stays only when isVisible returns true. Any other container type
            // is kept unfiltered.
            val initialFilteredHostsList = ArrayList<ContainerItem>()
            val vaultStatus = args.wizardData.targetEncryptedWith
            val isLockedVaultAvailable = BillingProvider.instance.isVaultAvailable(vaultStatus)
            containersList.forEach { containerItem ->
                when (containerItem) {
                    is GroupItem -> {
                        if (containerItem.group.encryptedWith == vaultStatus
                            || VaultItemFilter.isVisible(
                                containerItem.group.encryptedWith,
                                isLockedVaultAvailable
                            )
                        ) {
                            initialFilteredHostsList.add(containerItem)
                        }
                    }
                    is HostItem -> {
                        if (containerItem.host.encryptedWith == vaultStatus
                            || VaultItemFilter.isVisible(
                                containerItem.host.encryptedWith,
                                isLockedVaultAvailable
                            )
                        ) {
                            initialFilteredHostsList.add(containerItem)
                        }
                    }
                    else -> initialFilteredHostsList.add(containerItem)
                }
            }

            // A new adapter and layout manager are set on every update, so each call replaces the
            // whole list rather than merging into it.
            val adapter = HostsAdapter(initialFilteredHostsList, interactListener, dragListener)

            requireBinding().recyclerView.apply {
                layoutManager = LinearLayoutManager(requireContext())
                this.adapter = adapter
            }
        }
    }

    override fun initPathViewManager() {
        FragmentCoroutineLauncher.launch(this) {
            pathViewManager = GroupPathView(
                context = requireContext(),
                mPathParentLayout = requireBinding().root,
                itemClickListener = View.OnClickListener {
                    // The clicked path item's tag must be a PathTagImpl, or the cast throws; a
                    // null id is sent as -1L.
                    presenter.selectHost((it.tag as PathTagImpl).id ?: -1L)
                },
                groupDBAdapter = ServiceContainer.getInstance().groupDBAdapter,
            )
        }
    }

    override fun showGetDataFailedError() {
        FragmentCoroutineLauncher.launch(this) {
            // If the view is already gone, no snackbar is shown.
            view?.let {
                SnackbarHelper.makeSnackbar(
                    context = requireContext(),
                    view = it,
                    text = getString(R.string.get_data_failed),
                    duration = 0,
                ).show()
            }
        }
    }

    override fun closeScreen() {
        FragmentCoroutineLauncher.launch(this) {
             findNavController().navigateUp()
        }
    }

    override fun finishWithSelectedHost(hostId: Long) {
        FragmentCoroutineLauncher.launch(this) {
            // Publishes the host id under the request key, so a listener registered for that key
            // receives it before this screen is popped.
            setFragmentResult(
                /* requestKey = */ SELECTED_HOST_REQUEST_KEY,
                /* result = */ bundleOf(SELECTED_HOST_ID_KEY to hostId)
            )
            findNavController().navigateUp()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as lifecycle owner, so while it is enabled, back press
        // clears hosts through the presenter instead of popping the screen directly.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.clearHosts()
        }

        onBackPressedCallback.isEnabled = true
    }

    override fun onDetach() {
        super.onDetach()

        // Removing the callback on detach means a later attach registers a fresh one instead of
        // stacking callbacks.
        onBackPressedCallback.remove()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The value returned by super is ignored; this fragment returns its own inflated binding
        // root.
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentPortForwardingHostSelectorBinding
            .inflate(inflater, container, false)

        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding stops the fragment from holding the destroyed view tree;
        // requireBinding throws until the next onCreateView.
        binding = null
    }

    /**
     * Throws IllegalStateException when called outside the view's lifetime.
     */
    private fun requireBinding() = binding ?: throw IllegalStateException()

    private companion object {

        private const val SELECTED_HOST_REQUEST_KEY = "selectedHostRequestKey"
        private const val SELECTED_HOST_ID_KEY = "selectedHostId"
    }
}
