/*
 * Lets the user pick a host for an SSH key, as a Moxy fragment whose presenter is built from the
 * navigation arguments. The presenter drives the screen through setupViews, setupHostListAsync,
 * showContainers and setSelectedHost. List clicks and path selections go back to it as positions
 * or ids. The screen ends by navigating to export, by handing a host id back to the caller, or by
 * closing. The view binding exists only between onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.keymanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.snackbar.Snackbar
import databinding.SshKeyHostSelectorBinding
import app.quaviria.CheckedChangeListener
import quaviria.HostsAdapter
import app.quaviria.InteractListener
import app.hostmenu.SnackbarHelper
import app.navigation.ResponsiveGridController
import app.di.ServiceContainer
import app.snippet.target.GroupPathView
import app.ssh.keys.SshKeyHostSelectorArgs
import tags.PathTagImpl
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.sshkey.SshKeyHostSelectorView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.presenters.sshkey.SshKeyHostSelectorPresenter
import extensions.launchAndAttachToLifecycle
import extensions.launchWithDispatcherMain
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class SshKeyHostSelectorScreen :
    MvpAppCompatFragment(),
    SshKeyHostSelectorView {

    // Binding
    private var binding: SshKeyHostSelectorBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has nulled the binding, so every
     * view access must fall inside the view lifecycle.
     */
    private val getBinding: SshKeyHostSelectorBinding
        get() = binding ?: throw IllegalStateException()

    private var touchHelper: ResponsiveGridController? = null
    private var backPressedCallback: OnBackPressedCallback? = null

    private var hostListView: GroupPathView? = null
    private var hostAdapter: HostsAdapter? = null

    private val navArgs: SshKeyHostSelectorArgs by navArgs()

    // -1024 means no host was passed in the arguments
    private val selectedHostId: Long?
        get() = if (navArgs.sshKeyEncryptedWith == -1024L) {
            null
        } else {
            navArgs.sshKeyEncryptedWith
        }

    /**
     * The navigation arguments are read once, when the presenter is first created. The key model
     * and the optional host id are fixed for that presenter from then on.
     */
    private val presenter by moxyPresenter {
        SshKeyHostSelectorPresenter(navArgs.sshKeyModel, selectedHostId)
    }

    /**
     * Returns false for every drag event, so the list never accepts drags.
     */
    private val dragListener = View.OnDragListener { view, dragEvent ->
        return@OnDragListener false
    }

    /**
     * A click and a long click both report the item position as a group selection. The long click
     * and the touch handlers return false, so neither event is consumed here.
     */
    private val hostClickListener = object : InteractListener {

        override fun onItemClick(position: Int, listener: CheckedChangeListener?) {
            presenter.onGroupSelected(position)
        }

        override fun onItemTouch(position: Int, point: Point?, listener: CheckedChangeListener?): Boolean {
            return false
        }

        override fun onItemLongClick(position: Int, listener: CheckedChangeListener?): Boolean {
            presenter.onGroupSelected(position)
            return false
        }
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and is filled later by showContainers. Until this method runs,
        // hostAdapter is null and showContainers does nothing.
        hostAdapter = HostsAdapter(arrayListOf<Any?>(), hostClickListener, dragListener)
        touchHelper = ResponsiveGridController().apply {
            attach(requireActivity(), getBinding.hostList)
        }
        getBinding.hostList.adapter = hostAdapter
    }

    private fun bindToolbar() = with(getBinding) {
        toolbar.titleView.text = getString(R.string.choose_the_host)
        toolbar.backButton.setOnClickListener(::onBackClick)
        toolbar.actionView.visibility = View.INVISIBLE
    }

    /**
     * The toolbar back arrow and the system back button both call showNoHosts, so they share one
     * exit path.
     */
    private fun onBackClick(view: View) = with(presenter) {
        showNoHosts()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is registered with the fragment as its lifecycle owner and is also removed
        // explicitly in onDetach.
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.showNoHosts()
        }.apply {
            isEnabled = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SshKeyHostSelectorBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onDestroyView() {
        // The binding is cleared here, so anything that runs after this point must not read
        // getBinding.
        binding = null
        touchHelper?.detach()
        super.onDestroyView()
    }

    override fun onDetach() {
        backPressedCallback?.remove()
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // The selection is reset every time the fragment resumes, including when it returns from a
        // screen pushed on top of it.
        presenter.resetSelection()
    }

    override fun setupViews() {
        // Both steps read getBinding, so they must run while the view exists.
        launchAndAttachToLifecycle {
            bindToolbar()
            setupRecyclerView()
        }
    }

    override fun showGetDataError() = launchWithDispatcherMain {
        // The snackbar is skipped when the fragment no longer has a view.
        view?.let {
            SnackbarHelper.makeSnackbar(
                requireContext(),
                it,
                getString(R.string.get_data_failed),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun showContainers(containersList: List<*>) {
        hostAdapter?.run {
            // Replaces the whole item list and redraws every row, instead of applying per-item
            // updates.
            items.clear()
            items.addAll(containersList)
            notifyDataSetChanged()
        }
    }

    override fun setupHostListAsync() {
        launchAndAttachToLifecycle {
            hostListView = GroupPathView(
                requireContext(),
                getBinding.root,
                { view ->
                    presenter.applyKeySelection((view.tag as PathTagImpl).id ?: -1L)
                },
                ServiceContainer.instance.groupDBAdapter
            )
        }
    }

    override fun setSelectedHost(hostId: Long) = launchAndAttachToLifecycle {
        hostListView?.setCurrentGroup(hostId)
    }

    override fun navigateToExport(sshKeyDBModel: SshKeyDBModel, hostId: Long) =
        launchAndAttachToLifecycle {
            val action = S3TreeNode.actionSshKeyHostSelectorToExportSshKeyScreen(
                sshKeyDBModel,
                hostId
            )
            findNavController().navigate(action)
        }

    override fun returnHostResult(hostId: Long) = launchAndAttachToLifecycle {
        val navController = findNavController()
        // The host id is stored in the previous entry's SavedStateHandle before popping. If
        // popBackStack returns false because there is nothing to pop, the same key and id go into
        // an Intent with RESULT_OK, and the activity finishes.
        navController.previousBackStackEntry?.savedStateHandle?.set(
            "SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID",
            hostId
        )
        if (!navController.popBackStack()) {
            val intent = Intent()
            intent.putExtra("SSH_KEY_HOST_SELECTOR_SCREEN_RESULT_HOST_ID", hostId)
            requireActivity().run {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun closeIfNoBackStack() = launchAndAttachToLifecycle {
        // Falls back to finishing the activity when there is no back stack to pop, and returns no
        // result in that case.
        if (!findNavController().popBackStack()) {
            requireActivity().finish()
        }
    }

    companion object
}
