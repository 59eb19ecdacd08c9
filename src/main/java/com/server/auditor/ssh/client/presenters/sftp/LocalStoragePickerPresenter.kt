/*
 * Offers a picker of local storage locations. On first view attach it loads previously used
 * directory URIs from a key-value history. The listener callback stores them in the roots list and
 * shows their volume names. Each open or pick method then returns the chosen location to the view
 * as a Host. The openXRoot methods index into roots, so they depend on history having loaded
 * enough entries first.
 */
package com.server.auditor.ssh.client.presenters.sftp

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.sftp.LocalStoragePickerView
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.sftp.SftpSessionFactory
import sftp.LocalDirectoryHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class LocalStoragePickerPresenter : MvpPresenter<LocalStoragePickerView>(),
    LocalDirectoryHistory.HistoryListener {

    private val storage = LocalDirectoryHistory(
        AppStorage.getInstance().insensitiveKeyValueRepository,
        Dispatchers.IO,
        this
    )
    /**
     * Holds the history URIs in loaded order; list position N matches the N-th shown name.
     */
    private val roots = arrayListOf<String>()

    // Derives a display name from the last path segment of a storage URI.
    private fun getVolumeName(storageUri: String): String {
        // Example: a last segment "primary:Download/x" becomes "primary:Download" after the slash
        // split, then "primary". A null segment yields "".
        return (Uri.parse(storageUri).lastPathSegment ?: "").split("/").first().split(":").first()
    }

    fun showEmptyStorage() {
        presenterScope.launch {
            viewState.navigateBackOrFinish()
        }
    }

    fun showAccessRequest() {
        presenterScope.launch {
            viewState.openDirectoryTree()
        }
    }

    fun showLocalHost() {
        presenterScope.launch {
            // The built-in local location uses the local URI's host as its address instead of a
            // document URI.
            val localHost = Host(SftpSessionFactory.localUri.host, "Nimbus Local", LocalProperties())
            viewState.returnSelectedHost(localHost)
        }
    }

    fun onDocumentPicked(documentFile: DocumentFile) {
        presenterScope.launch {
            val uri = documentFile.uri.toString()
            val name = getVolumeName(uri)
            storage.addDirectory(uri)
            val host = Host(uri, name, LocalProperties())
            viewState.returnSelectedHost(host)
        }
    }

    fun openFirstRoot() {
        presenterScope.launch {
            // Throws if history loaded no entries; this root is not re-added to history.
            val root = roots[0]
            val name = getVolumeName(root)
            val host = Host(root, name, LocalProperties())
            viewState.returnSelectedHost(host)
        }
    }

    fun openSecondRoot() {
        presenterScope.launch {
            val root = roots[1]
            storage.addDirectory(root)
            val name = getVolumeName(root)
            val host = Host(root, name, LocalProperties())
            viewState.returnSelectedHost(host)
        }
    }

    fun openThirdRoot() {
        presenterScope.launch {
            val root = roots[2]
            storage.addDirectory(root)
            val name = getVolumeName(root)
            val host = Host(root, name, LocalProperties())
            viewState.returnSelectedHost(host)
        }
    }

    override fun onHistoryLoaded(items: List<String>) {
        presenterScope.launch {
            // Clearing first makes a repeated load replace the roots instead of appending.
            roots.clear()
            roots.addAll(items)
            // Appends ":/", so "primary" is shown as "primary:/".
            val rootsNames = roots.map { getVolumeName(it) + ":/" }
            viewState.showDirectories(rootsNames)
        }
    }

    override fun onFirstViewAttach() {
        viewState.setupViews()
        presenterScope.launch {
            storage.loadHistory()
        }
    }

    companion object
}
