/*
 * Lets the user pick a local storage directory for SFTP and returns the choice to the calling
 * activity. The fragment is a passive Moxy view: its click listeners forward to
 * LocalStoragePickerPresenter, and the presenter drives the screen back through the
 * LocalStoragePickerView methods. Picking goes through the system document-tree picker, whose
 * result becomes a DocumentFile that is handed to the presenter. Every UI change runs inside
 * FragmentCoroutineLauncher.launch. Views are reached through requireBinding, which works only
 * between onCreateView and onDestroyView.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.sftp.LocalStoragePickerView
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.presenters.sftp.LocalStoragePickerPresenter
import coroutines.FragmentCoroutineLauncher
import databinding.FragmentSftpLocalStoragePickerBinding
import androidx.documentfile.provider.DocumentFile as LocalFile
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class SftpLocalStoragePicker : MvpAppCompatFragment(), LocalStoragePickerView {

    private var binding: FragmentSftpLocalStoragePickerBinding? = null

    private val presenter by moxyPresenter { LocalStoragePickerPresenter() }

    /**
     * This is a field initializer because activity-result launchers must be registered before the
     * fragment is started.
     */
    private val pickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { handlePickerResult(it) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSftpLocalStoragePickerBinding.inflate(layoutInflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        // Clearing the binding keeps destroyed views from being held; requireBinding throws after
        // this.
        binding = null
        super.onDestroyView()
    }

    private fun handlePickerResult(result: ActivityResult) {
        val resultCode = result.resultCode
        val data = result.data
        // A cancelled picker, or one that returns no intent, leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val sourceUri = data.data
            if (sourceUri != null) {
                val contentResolver = requireContext().contentResolver
                val takePermissionFlag = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                // Persisting read and write access keeps the chosen tree usable after the app
                // restarts, not just for this session.
                contentResolver.takePersistableUriPermission(sourceUri, takePermissionFlag)
                // If no DocumentFile can be built from the URI, the presenter is not told.
                LocalFile.fromTreeUri(requireContext(), sourceUri)?.let { file ->
                    presenter.onDocumentPicked(file)
                }
            }
        }
    }

    // View
    override fun setupViews() {
        FragmentCoroutineLauncher.launch(this) {
            with(requireBinding()) {
                itLocalHost.setOnClickListener {
                    presenter.showLocalHost()
                }

                rootItem.setOnClickListener {
                    presenter.openFirstRoot()
                }
                subRootItem.setOnClickListener {
                    presenter.openSecondRoot()
                }
                subRootNameItem.setOnClickListener {
                    presenter.openThirdRoot()
                }

                requestAccessContainer.setOnClickListener {
                    presenter.showAccessRequest()
                }

                toolbar.toolbarTitle.text = getString(R.string.local_directory_selection_title)
                toolbar.backArrowIcon.setOnClickListener {
                    presenter.showEmptyStorage()
                }
            }
        }
    }

    override fun openDirectoryTree() {
        FragmentCoroutineLauncher.launch(this) {
            // The picked tree comes back through pickerLauncher into handlePickerResult.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            pickerLauncher.launch(intent)
        }
    }

    override fun navigateBackOrFinish() {
        FragmentCoroutineLauncher.launch(this) {
            // If this screen was reached inside navigation, the nav stack is popped; otherwise the
            // whole activity is closed.
            if (findNavController().previousBackStackEntry != null) {
                findNavController().popBackStack()
            }
            else {
                requireActivity().finish()
            }
        }
    }

    override fun showDirectories(directories: List<String>) {
        FragmentCoroutineLauncher.launch(this) {
            // Fills at most three rows, in list order, and makes visible each row it fills. Extra
            // entries are ignored, and rows it does not fill are left as they were. For example,
            // ["a", "b"] sets root to a and subRoot to b, leaving the third row untouched.
            val iterator = directories.iterator()
            if (iterator.hasNext()) {
                requireBinding().rootContainer.visibility = View.VISIBLE
                requireBinding().rootItem.text = iterator.next()
                requireBinding().rootItem.visibility = View.VISIBLE
            }
            if (iterator.hasNext()) {
                requireBinding().subRootContainer.visibility = View.VISIBLE
                requireBinding().subRootItem.text = iterator.next()
                requireBinding().subRootItem.visibility = View.VISIBLE
            }
            if (iterator.hasNext()) {
                requireBinding().subRootNameContainer.visibility = View.VISIBLE
                requireBinding().subRootNameItem.text = iterator.next()
                requireBinding().subRootNameItem.visibility = View.VISIBLE
            }
        }
    }

    override fun returnSelectedHost(host: Host) {
        FragmentCoroutineLauncher.launch(this) {
            val intent = Intent()
            // The host goes to the launching activity under the key selected_local_host, with
            // result code 1000.
            intent.putExtra("selected_local_host", host)
            requireActivity().setResult(1000, intent)

            requireActivity().finish()
        }
    }

    /**
     * Throws IllegalStateException outside the view's lifetime, for example when a launched block
     * runs after onDestroyView.
     */
    private fun requireBinding(): FragmentSftpLocalStoragePickerBinding = binding ?: throw IllegalStateException()
}
