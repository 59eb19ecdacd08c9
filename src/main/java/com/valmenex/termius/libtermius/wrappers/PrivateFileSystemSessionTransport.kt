/*
 * Serves file-browser requests against a folder named private under the app's files directory,
 * resolving slash-separated paths by walking DocumentFile children down from that root. Each
 * request is launched on a one-thread dispatcher, and its result reaches the caller through a
 * listener callback rather than a return value. changePath sets currentDocumentFile, which
 * getCurrentPath and rename read, while most other operations resolve their path from the root
 * each time. Folder scans for delete or transfer go level by level through scanEntries and are
 * tracked in currentJob, so cancelTransferring can stop them.
 */
package com.valmenex.termius.libtermius.wrappers

import android.text.TextUtils
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.Bucket
import com.amazonaws.services.s3.model.StorageClass
import com.valmenex.termius.libtermius.sftp.IFileStreamController
import com.valmenex.termius.libtermius.sftp.IReadFileCallback
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport
import com.valmenex.termius.libtermius.wrappers.sftp.LocalFileReader
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.SftpFileTransfer
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.sftp.SftpManagerBase
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor
import androidx.documentfile.provider.DocumentFile as LocalFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import sorting.SortType
import filesystem.FileEntrySorter
import filesystem.FileSystemEntry
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * File-system session over the app's "private" folder inside filesDir. There is no remote
 * connection, so connect and disconnect do nothing and isConnected is always true. dispose
 * stops the dispatcher thread. Every
 * operation runs on one single-thread dispatcher, so launched blocks run one at a time and the
 * mutable fields are only touched from that thread.
 */
class PrivateFileSystemSessionTransport : FileSystemSessionTransport() {

    /**
     * Parent job of every coroutine launched on scope; cancelling it in dispose cancels all queued
     * and running operations at once.
     */
    private val superJob = Job()
    /**
     * A single thread means launched blocks run one after another, which is what lets scanEntries'
     * callback counter and the path fields go without locking; dispose closes this executor after
     * cancelling superJob.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * Last reader handed out by getFileReader, kept so cancelTransferring can close it.
     */
    private var localReader: IFileStreamController? = null

    private val scope = CoroutineScope(
        dispatcher +
                superJob
    )
    /**
     * Fixed private-folder root; every path lookup starts here.
     */
    private val rootDocumentFile: LocalFile
    /**
     * Moved by changePath; read by getCurrentPath, getLocalCurrentFile and rename.
     */
    private var currentDocumentFile: LocalFile
    /**
     * Path string last reported by changePath, starting as the absolute path of the private
     * folder.
     */
    private var lastPath: String

    init {
        // The folder is only wrapped here, not created, so lookups under a missing folder find no
        // children.
        val privateDir = File(TermiusApplication.B().filesDir.toString() + "/private")
        rootDocumentFile = LocalFile.fromFile(privateDir)
        currentDocumentFile = rootDocumentFile
        lastPath = privateDir.absolutePath
    }

    companion object {
        const val pathDividerTriggerValue = 3
        private const val emptyString = ""
        /**
         * Joins two path parts with a slash, as in "/docs" and "img" giving "/docs/img".
         */
        private const val pathFormat = "%s/%s"
        private const val parentFolderAlias = ".."
        private const val incorrectPrefix = "//"
        private const val pathDivider = "/"
        private const val changeModeIsNotSupported = "Change mode is not supported"
    }

    /**
     * Scan job started by prepareListForDeleteAndGet; scanEntries keeps going only while it is
     * active and clears it when the scan ends.
     */
    private var currentJob: Job? = null


    override fun isConnected(): Boolean = true

    override fun connect() {}

    override fun getLogger(): ConnectionLogger {
        return ConnectionLogger()
    }

    override fun disconnect() {}

    /**
     * Cancels the job before closing the dispatcher, so pending blocks are cancelled rather than
     * left on a closed executor.
     */
    override fun dispose() {
        superJob.cancel()
        dispatcher.close()
    }

    override fun listPath(
        sortType: SortType,
        fileSystemEntries: MutableList<FileSystemEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Unknown path segments are skipped while resolving, so "/docs/missing" with docs present
        // lists docs; a path that resolves to a plain file yields an empty list.
        scope.launch {
            val resultList = mutableListOf<FileSystemEntry>()

            val documentFile = prepareDocumentFileFromPath(path)
            if (documentFile.isDirectory) {
                // Entries are appended to the caller's own list and sorted in place, so that list
                // must arrive empty to avoid duplicates; resultList is a copy taken after sorting.
                documentFile.listFiles().forEach { file ->
                    val sysEntry = FileEntrySorter.create(file)
                    fileSystemEntries.add(sysEntry)
                }
                FileEntrySorter.sort(
                    fileSystemEntries,
                    prepareCurrentPath(documentFile),
                    sortType
                )
                resultList.addAll(fileSystemEntries)
            }

            sftpActionsListener.onLsRequestFinished(resultList, "")
        }
    }

    /**
     * Lists the children of [folder], giving each entry a path relative to [absPath].
     */
    private fun lsDirectory(absPath: String, folder: FileSystemEntry): List<FileSystemEntry> {
        val entries = ArrayList<FileSystemEntry>()
        // The folder's relative path is appended to absPath with the platform separator before
        // being resolved from the root.
        val documentFile = prepareDocumentFileFromPath(absPath + File.separator + folder.path)
        if (documentFile.isDirectory) {
            documentFile.listFiles().forEach { file ->
                val entry = FileEntrySorter.create(file)
                // Child paths stay relative and grow per level, so folder "docs/img" with child
                // "a.png" gives "docs/img/a.png".
                entry.path = folder.path + pathDivider + file.name
                entries.add(entry)
            }
        }
        return entries
    }

    /**
     * Private files storage path should be divided  only by slash case
     */
    private fun prepareCurrentPath(documentFile: LocalFile): String {
        // Builds the path by walking up from the entry and prepending each name plus a slash until
        // the root is reached; root/docs/img gives "/docs/img/", and the root itself gives "/".
        val pathBuilder = StringBuilder()
        var parent: LocalFile? = documentFile
        // Compared by uri, so any instance pointing at the private root ends the walk; entries
        // with a null name add nothing.
        while (parent != null && parent.uri != rootDocumentFile.uri) {
            parent.name?.let {
                pathBuilder.insert(0, pathDivider)
                pathBuilder.insert(0, it)
            }
            parent = parent.parentFile
        }
        pathBuilder.insert(0, pathDivider)
        return pathBuilder.toString()
    }

    override fun remove(
        path: String,
        isDir: Boolean,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // The item is deleted only when the whole path resolves to an existing file. An
            // empty first argument means success.
            val documentFile = prepareDirectoryDocumentFileFromPath(path)
            if (isDir) {
                if (documentFile != null && documentFile.delete()) {
                    sftpActionsListener.onRmDirRequestFinished(
                        emptyString,
                        emptyString
                    ) {}
                } else {
                    sftpActionsListener.onRmDirRequestFinished(
                        TermiusApplication.B().getString(R.string.private_storage_cannot_rm_dir),
                        path
                    ) {}
                }
            } else {
                if (documentFile != null && documentFile.delete()) {
                    sftpActionsListener.onRmRequestFinished(emptyString, path)
                } else {
                    sftpActionsListener.onRmRequestFinished(
                        TermiusApplication.B().getString(R.string.private_storage_cannot_rm_file),
                        path
                    )
                }
            }
        }
    }

    override fun getCurrentPath(): String {
        return prepareCurrentPath(currentDocumentFile)
    }

    override fun makeDirectory(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            // No directory is created here: the listener gets an empty error string only if the
            // last path segment already exists as a directory under the entry the path resolves
            // to, and a failure message otherwise.
            val dir = prepareDocumentFileFromPath(path)
            val splittedPath = path.split(pathDivider.toRegex())
            if (splittedPath.isNotEmpty()) {
                val file = dir.findFile(splittedPath[splittedPath.size - 1])
                if (file != null && file.isDirectory) {
                    sftpActionsListener.onMkDirRequestFinished(emptyString)
                } else {
                    sftpActionsListener.onMkDirRequestFinished(TermiusApplication.B().getString(R.string.private_storage_cannot_create_dir))
                }
            }
        }
    }

    override fun changePath(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            var updatePath = path
            var documentFile: LocalFile? = null
            // Any path containing ".." moves to the parent of the current entry, not to a location
            // resolved from the path, and the reported string drops the last two segments.
            if (path.contains(parentFolderAlias)) {
                // The root has no parent when created with fromFile, so at the root this is null
                // and the rebuilt string is resolved instead.
                documentFile = currentDocumentFile.parentFile
                val list = path.split(pathDivider.toRegex())
                if (list.isNotEmpty()) {
                    var newPath = pathDivider
                    // Trace for "/docs/img/..": the split gives ["", "docs", "img", ".."], size 4,
                    // so only indexes 0 and 1 are visited; the empty one is skipped and "docs"
                    // gets no trailing slash because 1 equals size minus 3, giving "/docs".
                    for (i in 0 until list.size - 2) {
                        if (!TextUtils.isEmpty(list[i])) {
                            newPath = newPath.plus(list[i])
                            if (i != list.size - 3) {
                                newPath = newPath.plus(pathDivider)
                            }
                        }
                    }
                    updatePath = newPath
                }
            } else if (path.startsWith(incorrectPrefix)) {
                // A doubled leading slash such as "//docs" becomes "/docs" before resolving.
                updatePath = path.substring(1)
            }
            // Both the entry and the reported string are updated before the listener runs, so a
            // getCurrentPath call made from the callback sees the new location.
            currentDocumentFile = documentFile ?: prepareDocumentFileFromPath(updatePath)
            lastPath = updatePath
            sftpActionsListener.onGetPathRequestFinished(updatePath)
        }
    }

    override fun requestHomePath(sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            // prepareCurrentPath of the root is always "/", so home is the private root.
            sftpActionsListener.onGetHomePathRequestFinished(prepareCurrentPath(rootDocumentFile))
        }
    }

    private fun prepareDocumentFileFromPath(path: String): LocalFile {
        // Only the exact string "/" takes the shortcut; anything else is resolved segment by
        // segment.
        if (path == pathDivider) {
            return rootDocumentFile
        } else {
            // Walks down as deep as the path matches, staying at the last found entry
            val splittedPath = path.split(pathDivider.toRegex())
            // A segment with no matching child is skipped and the next one is searched in the same
            // folder, so "/a/x/b" can land on a/b, and a path with no matches returns the root.
            var currentFile = rootDocumentFile
            for (pathPart in splittedPath) {
                for (file in currentFile.listFiles()) {
                    if (file.name == pathPart) {
                        currentFile = file
                        break
                    }
                }
            }
            return currentFile
        }
    }

    /**
     * Stricter than prepareDocumentFileFromPath: a child is returned only when the last segment
     * matches under the folder reached so far, and null when it does not; for "/docs/a.txt" the
     * split is ["", "docs", "a.txt"] and a.txt must be a child of docs.
     */
    private fun prepareDirectoryDocumentFileFromPath(path: String): LocalFile? {
        val splittedPath = path.split(pathDivider.toRegex())
        var currentFile = rootDocumentFile
        for (i in splittedPath.indices) {
            for (file in currentFile.listFiles()) {
                if (file.name == splittedPath[i]) {
                    if (i == splittedPath.size - 1) {
                        return file
                    }
                    currentFile = file
                    break
                }
            }
        }
        return null
    }

    /**
     * Breadth-first walk: every entry of the current level goes into resultList, each folder is
     * listed, and once all folders have answered the collected children become the next level;
     * with [a.txt, d] and d holding e.txt, resultList ends as [a.txt, d, d/e.txt], so parents
     * precede children.
     */
    private suspend fun scanEntries(
        absPath: String,
        resultList: MutableList<FileSystemEntry>,
        fileSystemEntries: List<FileSystemEntry>,
        callback: ScanFolderCallback,
        scope: CoroutineScope
    ) {
        // If the scan job was cancelled or cleared, the walk stops and scanFinished is never
        // called.
        if (currentJob?.isActive == true) {
            val nextFileSystemEntries = ArrayList<FileSystemEntry>()
            val folderFileSystemEntries = ArrayList<FileSystemEntry>()

            fileSystemEntries.forEach { entry ->
                if (entry.isDirectory) {
                    resultList.add(entry)
                    folderFileSystemEntries.add(entry)
                } else {
                    resultList.add(entry)
                }
            }

            val foldersCount = folderFileSystemEntries.size

            if (foldersCount != 0) {
                // The counter decides when a level is complete; each answer is applied inside a
                // coroutine on the one-thread scope, so increments cannot interleave.
                val lsCallback = object : LsCallback {
                    var callbacksCounter = 0

                    override fun lsFinishedError() {
                        // An error still counts toward foldersCount, so one unreadable folder does
                        // not stall the scan, though its children are left out.
                        scope.launch {
                            callbacksCounter++

                            if (callbacksCounter == foldersCount) {
                                scanEntries(
                                    absPath,
                                    resultList,
                                    nextFileSystemEntries,
                                    callback,
                                    scope
                                )
                            }
                        }
                    }

                    override fun lsFinishedSuccess(foundEntriesByLs: List<FileSystemEntry>) {
                        scope.launch {
                            nextFileSystemEntries.addAll(foundEntriesByLs)
                            callbacksCounter++

                            if (callbacksCounter == foldersCount) {
                                scanEntries(
                                    absPath,
                                    resultList,
                                    nextFileSystemEntries,
                                    callback,
                                    scope
                                )
                            }
                        }
                    }
                }

                // Listing happens synchronously, but each result is applied in a launched
                // coroutine, so the recursion for the next level starts from the launch that
                // brings the counter up to foldersCount.
                folderFileSystemEntries.forEach { folder ->
                    val lsResult = lsDirectory(absPath, folder)
                    lsCallback.lsFinishedSuccess(lsResult)
                }
            } else if (currentJob?.isActive == true) {
                currentJob = null
                callback.scanFinished()
            }
        }
    }

    override fun changeMode(
        path: String, mode: Int, sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Answers at once on the caller's thread, without going through the dispatcher.
        sftpActionsListener.onChangeModeRequestFinished(changeModeIsNotSupported)
    }

    override fun rename(
        path: String,
        newPath: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // Only children of currentDocumentFile are searched, and path is compared to their
            // bare names, so path must be a single name rather than a full path; newPath is
            // likewise passed to renameTo as a name.
            val documentFile = currentDocumentFile.listFiles().find {
                it.name == path
            }
            if (documentFile != null) {
                if (documentFile.renameTo(newPath)) {
                    sftpActionsListener.onRenameRequestFinished("")
                } else {
                    sftpActionsListener.onRenameRequestFinished(
                        TermiusApplication.B().getString(R.string.private_storage_unable_rename, path)
                    )
                }
            } else {
                sftpActionsListener.onRenameRequestFinished(
                    TermiusApplication.B().getString(R.string.private_storage_unable_rename, path)
                )
            }

        }
    }

    /**
     * Runs on the caller's thread: it cancels the scan job, which stops scanEntries from
     * continuing, and closes any open reader.
     */
    override fun cancelTransferring() {
        currentJob?.cancel()
        currentJob = null
        localReader?.let {
            it.close()
            localReader = null
        }
    }

    override fun getFileWriter(
        path: String, startOffset: Int, writeCallback: IWriteFileCallback
    ) : IFileStreamController? {
        return null
    }

    override fun getFileReader(
        path: String, readCallback: IReadFileCallback
    ) : IFileStreamController? {
        // The reader resolves path against the private root, not the current folder, and is
        // remembered so cancelTransferring can close it.
        return LocalFileReader(rootDocumentFile, path, readCallback).also {
            localReader = it
        }
    }

    override fun getLocalRootFile(): LocalFile {
        return rootDocumentFile
    }

    override fun getLocalCurrentFile(): LocalFile {
        return currentDocumentFile
    }

    override fun prepareListForDeleteAndGet(
        direction: Int,
        isFilesForRemoving: Boolean,
        isFileTransferBetweenRemoteHosts: Boolean,
        absPath: String,
        initialFileSystemEntries: List<FileSystemEntry>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // The scan coroutine passes itself as the scope, so folder-answer launches become its
        // children and cancelling currentJob stops them too.
        currentJob = scope.launch {
            val resultList = ArrayList<FileSystemEntry>()
            val scanFoldersCallback = object : ScanFolderCallback {
                override fun scanFinished() {
                    sftpActionsListener.onFilesListPrepared(
                        direction,
                        isFilesForRemoving,
                        isFileTransferBetweenRemoteHosts,
                        absPath,
                        resultList
                    )
                }
            }
            scanEntries(
                absPath,
                resultList,
                initialFileSystemEntries,
                scanFoldersCallback,
                this
            )
        }
    }

    override fun getGetSizeFileModels(
        direction: Int,
        isFileTransferBetweenRemoteHosts: Boolean,
        path: String,
        fileSystemEntries: MutableList<FileSystemEntry>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // Sums the size field of the given entries without reading the disk; sizes 100 and 250
            // report 350, and an empty list reports 0.
            val counter = AtomicLong(0)
            for (fileSystemEntry in fileSystemEntries) {
                counter.addAndGet(fileSystemEntry.size)
            }
            sftpActionsListener.onRequestSizeExecuted(direction, isFileTransferBetweenRemoteHosts, path, counter.get())
        }
    }

    override fun transferFile(
        direction: Int,
        absoluteSourcePath: String,
        sourcePath: String,
        destinationPath: String,
        isLastFile: Boolean,
        isDirectory: Boolean,
        sourceSftpManager: SftpManager,
        destinationSftpManager: SftpManager,
        sftpProgressMonitor: SftpProgressMonitor,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            if (isDirectory) {
                // The direction decides the destination path: one group joins the destination
                // session's current path with sourcePath, another uses destinationPath as given,
                // and any other value launches nothing, so the listener is never called.
                when (direction) {
                    0,
                    1,
                    5,
                    6,
                    7,
                    8 -> {
                        destinationSftpManager.fileSystemSession.transferDirectory(
                            direction,
                            isLastFile,
                            String.format(
                                pathFormat,
                                destinationSftpManager.fileSystemSession.currentPath,
                                sourcePath
                            ),
                            sftpActionsListener
                        )
                    }

                    2,
                    3,
                    4 ->
                        destinationSftpManager.fileSystemSession.transferDirectory(
                            direction,
                            isLastFile,
                            destinationPath,
                            sftpActionsListener
                        )

                    else -> {
                        // do nothing
                    }
                }

            } else {
                // Files are handed to SftpFileTransfer, which gets both managers, the progress
                // monitor and the listener.
                SftpFileTransfer(
                    direction,
                    absoluteSourcePath,
                    sourcePath,
                    destinationPath,
                    isLastFile,
                    sourceSftpManager,
                    destinationSftpManager,
                    sftpProgressMonitor,
                    sftpActionsListener
                ).startTransfer()
            }
        }
    }

    override fun transferDirectory(
        direction: Int,
        isLastFileEntry: Boolean,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // Nothing is created here; this only checks whether the target already exists as a
            // directory.
            val documentFile = prepareDocumentFileFromPath(path)
            val directoryFile = prepareDirectoryDocumentFileFromPath(path)
            // The whole path already exists
            if (directoryFile != null && documentFile.uri == directoryFile.uri) {
                sftpActionsListener.onFileTransferred(direction, isLastFileEntry)
                return@launch
            }
            val splittedPath = path.split(pathDivider.toRegex())
            if (splittedPath.isNotEmpty()) {
                // Otherwise the last segment is looked up under the deepest matched entry and
                // counts as transferred only if it is a directory there.
                val currentFile = documentFile.findFile(splittedPath[splittedPath.size - 1])
                if (currentFile != null && currentFile.isDirectory) {
                    sftpActionsListener.onFileTransferred(direction, isLastFileEntry)
                    return@launch
                }
            }
            // Any other outcome reports error code 0 to the listener.
            sftpActionsListener.onError(0)
        }
    }

    override fun getS3Client(): AmazonS3Client? {
        return null;
    }

    override fun getS3Bucket(): Bucket? {
        return null
    }

    /**
     * Does nothing, so the callback is never invoked.
     */
    override fun fetchStorageClass(
        path: String?,
        callback: SftpManagerBase.StorageClassCallback?
    ) {

    }

    /**
     * Does nothing, so the callback is never invoked.
     */
    override fun changeStorageClass(
        absPath: String,
        storageClass: StorageClass,
        callback: SftpManagerBase.StorageClassCallback
    ) {

    }
}
