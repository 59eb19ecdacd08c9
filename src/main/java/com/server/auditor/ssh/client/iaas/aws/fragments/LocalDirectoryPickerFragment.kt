/*
 * Shows a picker where the user can choose the local host or one of up to three storage roots, and
 * can ask the system for a directory tree when access is needed. A Moxy presenter drives the
 * screen: button clicks call into it, and it calls back through the view methods to show roots,
 * open the system tree picker or report a chosen host. A picked tree URI gets persistable read and
 * write permission and goes back to the presenter as a DocumentFile. A selected host goes to the
 * listener passed to newInstance.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.contracts.sftp.LocalStoragePickerView
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.presenters.sftp.LocalStoragePickerPresenter
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartForResultContract
import databinding.LocalStoragePickerBinding
import androidx.documentfile.provider.DocumentFile as LocalFile
import kotlin.properties.Delegates
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class LocalDirectoryPickerFragment : MvpAppCompatFragment(),
    LocalStoragePickerView {
    /**
     * Set only by newInstance, and read by selectHost, so fragments must be created through
     * newInstance.
     */
    private lateinit var listener: picker.HostPicker.Listener

    /**
     * Reading this before onCreateView assigns it throws; the view methods touch it only inside
     * launchWhenStarted blocks, which run once the view exists.
     */
    private var binding: LocalStoragePickerBinding by Delegates.notNull()

    /**
     * Registered as a property initializer, during construction. Results that are not RESULT_OK or
     * carry no data are dropped.
     */
    private val directoryPickerLauncher =
        registerForActivityResult(StartForResultContract()) { result ->
            if (result.resultCode == Activity.RESULT_OK &&
                result.data != null) {
                // Persistable permission keeps read and write access to the tree after the app
                // restarts, not just for this result.
                result.data?.data?.let { uri ->
                    requireContext().contentResolver.takePersistableUriPermission(
                        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )

                    // fromTreeUri can return null, and then the presenter is not told about the
                    // pick.
                    LocalFile.fromTreeUri(requireContext(), uri)
                        ?.let(presenter::onDocumentPicked)
                }
            }
        }

    private val presenter by moxyPresenter { LocalStoragePickerPresenter() }

    override fun onPresenterDestroyed() {
        return
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = LocalStoragePickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initViews() {
        lifecycleScope.launchWhenStarted {
            with(binding) {
                localHostButton.setOnClickListener {
                    presenter.showLocalHost()
                }
                firstRoot.setOnClickListener {
                    presenter.openFirstRoot()
                }
                secondRoot.setOnClickListener {
                    presenter.openSecondRoot()
                }
                thirdRoot.setOnClickListener {
                    presenter.openThirdRoot()
                }
                accessRequestButton.setOnClickListener {
                    presenter.showAccessRequest()
                }
            }
        }
    }

    override fun openDirectoryTree() {
        lifecycleScope.launchWhenStarted {
            // The system document UI lets the user pick a directory, and the result arrives in
            // directoryPickerLauncher's callback.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            directoryPickerLauncher.launch(intent)
        }
    }

    override fun showDirectories(directories: List<String>) {
        lifecycleScope.launchWhenStarted {
            // Fills up to three root slots in order; extra directories are ignored
            val iterator = directories.iterator()
            // For example, with two directories, the first and second slots show them. The third
            // slot and its divider keep whatever visibility they already had.
            if (iterator.hasNext()) {
                with(binding) {
                    firstRootDivider.visibility = View.VISIBLE
                    firstRoot.text = iterator.next()
                    firstRoot.visibility = View.VISIBLE
                }
            }

            if (iterator.hasNext()) {
                with(binding) {
                    secondRootDivider.visibility = View.VISIBLE
                    secondRoot.text = iterator.next()
                    secondRoot.visibility = View.VISIBLE
                }
            }

            if (iterator.hasNext()) {
                with(binding) {
                    thirdRootDivider.visibility = View.VISIBLE
                    thirdRoot.text = iterator.next()
                    thirdRoot.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun selectHost(host: Host) {
        lifecycleScope.launchWhenStarted {
            // Deferred until the fragment is started, so a host chosen while it is stopped reaches
            // the listener on the next start.
            listener.onHostSelected(host)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: picker.HostPicker.Listener): LocalDirectoryPickerFragment {
            val fragment = LocalDirectoryPickerFragment()
            fragment.listener = listener
            return fragment
        }
    }
}
