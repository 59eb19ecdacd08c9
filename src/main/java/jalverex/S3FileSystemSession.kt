/*
 * Presents one S3 bucket through the remote file-system session interface, using a cached S3Tree
 * built from a full listing of the bucket's keys. listPath fetches every page of object summaries
 * off the main thread, buildTree fills the tree, and parseS3Finished turns the children under the
 * requested prefix into entries with long-format description strings. Mutating calls (mkdir,
 * remove, rename, storage class, directory transfer) run the S3 request on a single-thread
 * dispatcher inside a main-thread scope and report through the listener. Size and delete
 * preparation expand folders level by level from the cached tree, and cancelTransferring can stop
 * that walk.
 */
package jalverex

import android.text.TextUtils
import com.amazonaws.AmazonClientException
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.Bucket
import com.amazonaws.services.s3.model.S3ObjectSummary
import com.amazonaws.services.s3.model.StorageClass
import com.valmenex.termius.libtermius.sftp.IFileStreamController
import com.valmenex.termius.libtermius.sftp.IReadFileCallback
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.SftpFileTransfer
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.CalculateSizeCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.S3ParseCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor
import com.server.auditor.ssh.client.sftp.SftpManagerBase
import filesystem.FileEntrySorter
import filesystem.FileSystemEntry
import androidx.documentfile.provider.DocumentFile as LocalFile
import sorting.SortType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Keeps per-session state (current path, cached tree, transfer flag) and answers its own S3 parse
 * callback, so listPath passes this as the callback to runBuildTree.
 */
class S3FileSystemSession(private val s3Client: AmazonS3Client, private val bucket: Bucket) :
    FileSystemSessionTransport(), S3ParseCallback {


    companion object


    /**
     * A SupervisorJob keeps one failed coroutine from cancelling the others, and disconnect
     * cancels this job to stop all pending work.
     */
    private val sessionJob = SupervisorJob()
    /**
     * Launched blocks start on the main thread, so listener callbacks made after withContext
     * returns are delivered there.
     */
    private val scope = CoroutineScope(Dispatchers.Main + sessionJob)
    /**
     * One worker thread runs every blocking S3 call, so requests from overlapping launches run one
     * at a time in submission order.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * After changePath this holds a single leading slash, such as "/docs", or "/" at the bucket
     * root. Readers strip that slash before matching tree keys.
     */
    private var currentPath = ""
    /**
     * Rebuilt by every listing. Lookups in fetchStorageClass, changeStorageClass and scanFolder
     * see only keys from the last completed listing.
     */
    private var tree = S3Tree()
    /**
     * UTC and an English locale make the date text independent of the device settings.
     */
    private val dateFormat =
        SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH).also { it.timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Reset by changePath and incremented by listPath.
     */
    private var listRequestCount = 0
    /**
     * Holds the most recent file transfer started by transferFile.
     */
    private var activeTransfer: SftpFileTransfer? = null
    /**
     * Gate for scanFolder: set before a directory walk starts and cleared by cancelTransferring,
     * which stops further levels and suppresses the final callback.
     */
    private var transferring: Boolean = false

    private fun resetEntryTree() {
        tree = S3Tree()
    }

    /**
     * Builds the same long-format text that parseS3Finished builds inline: storage class or '-', a
     * link count, two '-' placeholders, the size, then a date or "? ? ?". For example, a STANDARD
     * object of 1024 bytes starts with "standard 1  -  -   1024".
     */
    private fun describeEntry(entry: S3TreeNode) = buildString {
        val objectSummary = entry.objectSummary()
        if (objectSummary != null && !entry.isDirectory()) {
            val storageClass = objectSummary.storageClass
            append(storageClass.replace(" ", "_").lowercase(Locale.ENGLISH))
        } else {
            append('-')
        }
        // A file with no children counts as 1. A directory reports its number of direct children,
        // so an empty directory shows 0.
        val hardLinks = if (entry.children().isEmpty() && !entry.isDirectory()) 1 else entry.children().size
        append(' ')
        append(hardLinks)
        append(' ')
        append(' ')
        append('-')
        append(' ')
        append(' ')
        append('-')
        append(' ')
        append(' ')
        append(' ')
        append(entry.size())
        // The date comes from the object summary when there is one. Otherwise the node's own
        // modification date is used, and "? ? ?" appears when the node has neither.
        if (objectSummary != null) {
            append(' ')
            append(' ')
            append(dateFormat.format(objectSummary.lastModified))
        } else {
            val date = entry.modificationDate()
            if (date == null) {
                append(' ')
                append(' ')
                append("? ? ?")
            } else {
                append(' ')
                append(' ')
                append(dateFormat.format(date))
            }
        }
    }

    /**
     * Lists the cached children of a directory entry without calling S3 and reports through the
     * callback before returning. scanFolder depends on that synchronous reply.
     */
    private fun listChildren(entry: FileSystemEntry, callback: LsCallback) {
        val result = ArrayList<FileSystemEntry>()

        // With currentPath "/docs" and entry path "img", the lookup key becomes "docs/img/". At
        // the root the prefix is empty, giving "img/".
        val cleanPath = if (currentPath.startsWith("/")) currentPath.substring(1) else currentPath
        tree.root().find("${if (!TextUtils.isEmpty(cleanPath)) "$cleanPath/" else cleanPath}${entry.path()}/")
            ?.let { path ->
                path.children().forEach {
                    // Child paths stay relative to the current directory, such as "img/a.png", so
                    // deeper levels extend them again on the next lookup.
                    result.add(
                        FileSystemEntry(
                            "${entry.path()}/${it.name()}",
                            describeEntry(it),
                            it.size(),
                            it.isDirectory(),
                            0
                        )
                    )
                }
            }
        // Called even when the prefix is not in the tree, with an empty list, so the caller's
        // counter still advances.
        callback.lsFinishedSuccess(result)
    }


    /**
     * Replaces the cached tree with one built from the full key list, then passes the listing
     * arguments on to the parse callback.
     */
    private fun buildTree(
        list: List<S3ObjectSummary>,
        callback: S3ParseCallback,
        sortType: SortType,
        fileSystemEntries: MutableList<FileSystemEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        tree = S3Tree()

        // root directory builds according to object full path
        for (summary in list) {
            // The key "/" is skipped.
            if (!TextUtils.equals("/", summary.key)) {
                tree.add(summary.key, summary)
            }
        }

        callback.parseS3Finished(sortType, fileSystemEntries, path, sftpActionsListener)
    }


    /**
     * Expands the given entries through every nested folder and passes the flattened list,
     * directories included, to the callback.
     */
    private fun calculateSize(
        filesList: List<FileSystemEntry>,
        callback: CalculateSizeCallback
    ) {
        transferring = true
        val result = arrayListOf<FileSystemEntry>()
        scanFolder(result, filesList, object : ScanFolderCallback {
            override fun scanFinished() {
                callback.onLsResult(result)
            }
        })
    }

    /**
     * Breadth-first walk: every entry at this level goes into result, then each directory is
     * listed and the combined children become the next level. With a/ holding b/ and c.txt, the
     * first call adds a/, the second adds b/ and c.txt, and the third finds no directories and
     * finishes.
     */
    private fun scanFolder(
        result: MutableList<FileSystemEntry>,
        initialFileSystemEntries: List<FileSystemEntry>,
        callback: ScanFolderCallback,
    ) {
        // A cancelled walk returns silently, so the finishing callback is never called.
        if (!transferring) return
        val files = arrayListOf<FileSystemEntry>()
        val dirs = arrayListOf<FileSystemEntry>()
        initialFileSystemEntries.forEach { entry ->
            if (entry.isDirectory()) {
                result.add(entry)
                dirs.add(entry)
            } else {
                result.add(entry)
            }
        }
        // No directories left means the tree under the starting entries has been fully visited.
        if (dirs.isEmpty()) {
            if (transferring) callback.scanFinished()
            return
        }
        // The next level starts only after every directory at this level has answered, whether it
        // succeeded or failed.
        val counter = dirs.size
        val lsCallback = object : LsCallback {
            var count = 0
            override fun lsFinishedError() {
                count++
                if (count == counter) scanFolder(result, files, callback)
            }

            override fun lsFinishedSuccess(list: List<FileSystemEntry>) {
                files.addAll(list)
                count++
                if (count == counter) scanFolder(result, files, callback)
            }
        }
        // Because listChildren replies synchronously, the recursion into the next level runs
        // inside the last of these calls.
        dirs.forEach { listChildren(it, lsCallback) }
    }

    private fun reinitialize() {
        resetEntryTree()
    }

    /**
     * Fetches every key in the bucket, following truncated listings page by page, then builds the
     * tree on the main thread. Failures are shown as an error message and no listing result is
     * delivered.
     */
    private fun runBuildTree(
        callback: S3ParseCallback,
        sortType: SortType,
        fileSystemEntries: MutableList<FileSystemEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            try {
                // The first page comes from listObjects. Each later page is requested with the
                // previous listing until isTruncated is false, so large buckets take one request
                // per page.
                var lastObjectsSet = withContext(dispatcher) {
                    s3Client.listObjects(bucket.name)
                }
                val summaries = ArrayList(lastObjectsSet.objectSummaries)
                while (lastObjectsSet.isTruncated) {
                    lastObjectsSet = withContext(dispatcher) {
                        s3Client.listNextBatchOfObjects(lastObjectsSet)
                    }
                    summaries.addAll(lastObjectsSet.objectSummaries)
                }
                buildTree(summaries, callback, sortType, fileSystemEntries, path, sftpActionsListener)
            } catch (e: AmazonS3Exception) {
                // For S3 service errors the service's error message is shown rather than the
                // exception's full text.
                sftpActionsListener.showErrorMessage(e.errorMessage)
            } catch (e: Exception) {
                sftpActionsListener.showErrorMessage(e.message)
            }
        }
    }


    /**
     * Only stops folder scanning. A transfer that has already started is not touched here.
     */
    override fun cancelTransferring() {
        transferring = false
    }

    override fun changeMode(path: String, i: Int, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        // do nothing
    }

    /**
     * Normalises the path to one leading slash and resolves a trailing "..". For example,
     * "/a/b/.." becomes "/a" and "/a/.." becomes "/".
     */
    override fun changePath(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        var cleanPath = path

        while (cleanPath.startsWith("/")) {
            cleanPath = cleanPath.substring(1)
        }
        cleanPath = "/$cleanPath"

        if (cleanPath.endsWith("..")) {
            val subPaths = cleanPath.split("/").toTypedArray()
            if (subPaths.isNotEmpty()) {
                var newPath = "/"
                // With "/a/b/.." the split gives ["", "a", "b", ".."]. The loop keeps the parts
                // before the last two, and empty parts from doubled slashes are skipped.
                val endIndex = subPaths.size - 2
                for (i in 0 until endIndex) {
                    if (!TextUtils.isEmpty(subPaths[i])) {
                        newPath += subPaths[i]
                        // No slash is added after the last kept part, so the result has no
                        // trailing slash except at the root.
                        if (i != subPaths.size - 3) {
                            newPath += "/"
                        }
                    }
                }
                cleanPath = newPath
            }
        }

        // Storing the path and resetting the counter happen before the listener is told, so any
        // listing it triggers sees the new path.
        this.currentPath = cleanPath
        listRequestCount = 0
        sftpActionsListener.onGetPathRequestFinished(cleanPath)
    }

    /**
     * Resolves the key against the cached tree first. If the key isn't there, the coroutine ends
     * without calling either callback.
     */
    override fun changeStorageClass(absPath: String, storageClass: StorageClass, callback: SftpManagerBase.StorageClassCallback) {
        scope.launch {
            var cleanPath = absPath

            while (cleanPath.startsWith("/")) {
                cleanPath = cleanPath.substring(1)
            }

            // find the object in the tree
            val entry = tree.root().find(cleanPath) ?: return@launch

            // copy the object with new storage class
            try {
                withContext(dispatcher) {
                    s3Client.changeObjectStorageClass(bucket.name, cleanPath, storageClass)
                }

                // notifies successfully changed storage class
                callback.onSuccess(storageClass)
            } catch (e: Exception) {
                // Any failure of the S3 request is reported as a plain failure, and the exception
                // detail is dropped.
                callback.onFailure()
            }
        }
    }

    /**
     * Connecting makes no network call. It only clears the cached tree, and isConnected reports
     * true regardless.
     */
    override fun connect() {
        reinitialize()
    }

    override fun disconnect() {
        // Cancelling the job first stops pending launches before the client that they use is shut
        // down.
        sessionJob.cancel()
        s3Client.shutdown()
    }

    override fun dispose() {
    }

    /**
     * Answers synchronously from the cached tree without a request, so it fails for keys missing
     * from the last listing and for nodes that carry no object summary.
     */
    override fun fetchStorageClass(absolutePathSrc: String, callback: SftpManagerBase.StorageClassCallback) {
        var cleanPath = absolutePathSrc

        while (cleanPath.startsWith("/")) {
            cleanPath = cleanPath.substring(1)
        }

        val entry = tree.root().find(cleanPath)
        val storageClass = entry?.objectSummary()?.storageClass

        if (storageClass != null) {
            callback.onSuccess(StorageClass.fromValue(storageClass))
            return
        }

        callback.onFailure()
    }

    override fun getCurrentPath(): String {
        return currentPath
    }

    /**
     * Returns null for every path, so no stream controller is available from this session.
     */
    override fun getFileReader(path: String, writeCallback: IReadFileCallback): IFileStreamController? {
        return null
    }

    override fun getFileWriter(
        path: String,
        i: Int,
        writeCallback: IWriteFileCallback,
    ): IFileStreamController? {
        return null
    }

    /**
     * Sums entry.size() over every entry found by the folder walk, directories included, and
     * reports the total with the original arguments. Nothing is reported if the walk is cancelled.
     */
    override fun getGetSizeFileModels(
        direction: Int,
        isFileTransferBetweenRemoteHosts: Boolean,
        path: String,
        fileSystemEntries: List<FileSystemEntry>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        var size = 0L
        calculateSize(fileSystemEntries) { list ->
            list.forEach { entry ->
                size += entry.size()
            }
            sftpActionsListener.onRequestSizeExecuted(direction, isFileTransferBetweenRemoteHosts, path, size)
        }
    }

    override fun getLocalCurrentFile(): LocalFile? {
        return null
    }

    override fun getLocalRootFile(): LocalFile? {
        return null
    }

    /**
     * A new logger is returned on each call.
     */
    override fun getLogger(): ConnectionLogger {
        return ConnectionLogger()
    }

    override fun getS3Bucket(): Bucket = bucket
    override fun getS3Client(): AmazonS3Client = s3Client

    override fun isConnected(): Boolean {
        return true
    }

    /**
     * Each call refetches the whole bucket. The counter is incremented just before the check, so
     * the condition always holds and the cached tree is never reused for a listing.
     */
    override fun listPath(
        sortType: SortType,
        fileSystemEntries: MutableList<FileSystemEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        listRequestCount++
        var cleanPath = path
        if (cleanPath.startsWith("/")) {
            cleanPath = cleanPath.substring(1)
        }

        try {
            if (tree.isEmpty() || listRequestCount >= 1) {
                runBuildTree(this, sortType, fileSystemEntries, cleanPath, sftpActionsListener)
            }
        } catch (e: AmazonS3Exception) {
            sftpActionsListener.onError(-1)
        }
    }

    /**
     * S3 has no real directories, so this creates a zero-length object whose key ends in "/". A
     * path of "/photos" becomes the key "photos/".
     */
    override fun makeDirectory(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        var cleanPath = path

        while (cleanPath.startsWith("/")) {
            cleanPath = cleanPath.substring(1)
        }

        val key = if (!cleanPath.endsWith("/")) "$cleanPath/" else cleanPath

        scope.launch {
            try {
                val result = withContext(dispatcher) {
                    s3Client.putObject(bucket.name, key, "")
                }

                // An empty message means success to the listener. Any non-empty text is treated as
                // the error.
                if (result != null) {
                    sftpActionsListener.onMkDirRequestFinished("")
                } else {
                    sftpActionsListener.onMkDirRequestFinished("Error during directory creation")
                }
            } catch (e: Exception) {
                sftpActionsListener.onMkDirRequestFinished(e.message)
            }
        }
    }

    /**
     * Runs after the tree is rebuilt. It appends the children of the requested prefix to the
     * caller's list, sorts that list and reports it.
     */
    override fun parseS3Finished(
        sortType: SortType,
        fileSystemEntries: MutableList<FileSystemEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        var cleanPath = path

        while (cleanPath.startsWith("/")) {
            cleanPath = cleanPath.substring(1)
        }

        val node = tree.root()
        // "docs" is looked up as "docs/", and an empty path uses the root key. If the prefix is
        // missing, no entries are added but the list is still reported.
        val constructedPath = if (!TextUtils.isEmpty(cleanPath)) "$cleanPath/" else cleanPath

        node.find(constructedPath)?.children()?.forEach {
            val longFormat = buildString {
                val objectSummary = it.objectSummary()

                if (objectSummary != null && !it.isDirectory()) {
                    val storageClass = objectSummary.storageClass
                    append(storageClass.replace(" ", "_").lowercase(Locale.ENGLISH))
                } else {
                    append('-')
                }

                val hardLinks = if (it.children().isEmpty() && !it.isDirectory()) 1 else it.children().size
                append(' ')
                append(hardLinks)
                append(' ')
                append(' ')
                append('-')
                append(' ')
                append(' ')
                append('-')
                append(' ')
                append(' ')
                append(' ')
                append(it.size())

                if (objectSummary != null) {
                    append(' ')
                    append(' ')
                    append(dateFormat.format(objectSummary.lastModified))
                } else {
                    val date = it.modificationDate()

                    if (date == null) {
                        append(' ')
                        append(' ')
                        append("? ? ?")
                    } else {
                        append(' ')
                        append(' ')
                        append(dateFormat.format(date))
                    }
                }
            }
            // Unlike listChildren, entries here carry only the child's name. Nodes without an
            // object summary report size 0.
            val objectSummary = it.objectSummary()
            val fileSystemEntry = FileSystemEntry(
                it.name(),
                longFormat,
                objectSummary?.size ?: 0L,
                it.isDirectory(),
                0
            )

            fileSystemEntries.add(fileSystemEntry)
        }

        // Sorting covers everything already in the list as well as the newly added entries.
        FileEntrySorter.sort(fileSystemEntries, currentPath, sortType)
        sftpActionsListener.onLsRequestFinished(fileSystemEntries, "")
    }

    /**
     * Expands folders into a flat list of every nested entry before the listener acts on it. The
     * listener is not called if the walk is cancelled.
     */
    override fun prepareListForDeleteAndGet(
        direction: Int,
        b: Boolean,
        isRemote: Boolean,
        absPath: String,
        initialFileSystemEntries: List<FileSystemEntry>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        transferring = true
        val fileSystemEntries = arrayListOf<FileSystemEntry>()
        scanFolder(fileSystemEntries, initialFileSystemEntries, object : ScanFolderCallback {
            override fun scanFinished() {
                sftpActionsListener.onFilesListPrepared(direction, b, isRemote, absPath, fileSystemEntries)
            }
        })
    }

    /**
     * Deletes a single key. For a directory, only the key ending in "/" is removed, and objects
     * beneath that prefix are separate keys.
     */
    override fun remove(path: String, isDirectory: Boolean, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            var key = path

            while (key.startsWith("/")) {
                key = key.substring(1)
            }

            if (isDirectory) {
                if (!key.endsWith("/")) key = "$key/"

                try {
                    withContext(dispatcher) {
                        s3Client.deleteObject(bucket.name, key)
                    }
                    sftpActionsListener.onRmDirRequestFinished("", "") {}
                } catch (e: RuntimeException) {
                    sftpActionsListener.onRmDirRequestFinished(e.localizedMessage, "") {}
                }
            } else {
                try {
                    withContext(dispatcher) {
                        s3Client.deleteObject(bucket.name, key)
                    }
                    sftpActionsListener.onRmRequestFinished("", "")
                } catch (e: RuntimeException) {
                    sftpActionsListener.onRmRequestFinished(e.localizedMessage, "")
                }
            }
        }
    }

    /**
     * S3 has no rename, so this copies the object to the new key and then deletes the old one.
     * Deleting only after a successful copy means a failed copy leaves the original in place.
     */
    override fun rename(path: String, newPath: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        // Both names are relative to the current path. With currentPath "/docs", "a.txt" becomes
        // "docs/a.txt" once the leading slashes are removed.
        var oldPath = currentPath + "/" + path
        var newPath = currentPath + "/" + newPath

        scope.launch {
            try {
                while (oldPath.startsWith("/")) {
                    oldPath = oldPath.substring(1)
                }

                while (newPath.startsWith("/")) {
                    newPath = newPath.substring(1)
                }

                // copy the object with new name
                val result = withContext(dispatcher) {
                    s3Client.copyObject(bucket.name, oldPath, bucket.name, newPath)
                } ?: return@launch

                // delete the object with old name
                try {
                    // If this delete fails, the copy already exists, so both keys remain and the
                    // error is reported.
                    withContext(dispatcher) {
                        s3Client.deleteObject(bucket.name, oldPath)
                    }
                    sftpActionsListener.onRenameRequestFinished("")
                } catch (e: Exception) {
                    sftpActionsListener.onRenameRequestFinished(e.message)
                }
            } catch (e: AmazonS3Exception) {
                // A missing source key gets its own message, and every other S3 or client error
                // gets a generic one.
                if (TextUtils.equals("NoSuchKey", e.errorCode)) {
                    sftpActionsListener.onRenameRequestFinished("Sorry, this operation doesn't support")
                } else {
                    sftpActionsListener.onRenameRequestFinished("Error during rename")
                }
            } catch (e: AmazonClientException) {
                sftpActionsListener.onRenameRequestFinished("Error during rename")
            }
        }
    }

    /**
     * The bucket root "/" is always the home path.
     */
    override fun requestHomePath(sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        sftpActionsListener.onGetHomePathRequestFinished("/")
    }

    /**
     * Creates the destination folder as a zero-length marker object. "/a/b" becomes the key
     * "a/b/", and the listener then receives onFileTransferred.
     */
    override fun transferDirectory(id: Int, b: Boolean, path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        var key = if (!path.endsWith("/")) "$path/" else path
        while (key.startsWith("/")) {
            key = key.substring(1)
        }

        scope.launch {
            try {
                withContext(dispatcher) {
                    s3Client.putObject(bucket.name, key, "")
                }
                sftpActionsListener.onFileTransferred(id, b)
            } catch (e: RuntimeException) {
                sftpActionsListener.onError(0)
            }
        }
    }

    /**
     * Directory items are handled by creating the folder in the destination session. Files go to a
     * new SftpFileTransfer that starts immediately.
     */
    override fun transferFile(direction: Int, absoluteSourcePath: String, sourcePath: String, destinationPath: String, b: Boolean, b1: Boolean, sessionFrom: SftpManager?, sessionTo: SftpManager?, sftpProgressMonitor: SftpProgressMonitor, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        if (b1) {
            when (direction) {
                // Directions in this group build the path from the destination session's current
                // path. Those in the next group use destinationPath as given, and any other
                // direction does nothing.
                0, 1, 5, 6, 7, 8 -> {
                    if (sessionTo != null) {
                        val path = String.format("", sessionTo.fileSystemSession.currentPath, sourcePath)
                        sessionTo.fileSystemSession.transferDirectory(direction, b, path, sftpActionsListener)
                    }
                }
                2, 3, 4 -> {
                    if (sessionTo != null) {
                        sessionTo.fileSystemSession.transferDirectory(direction, b, destinationPath, sftpActionsListener)
                    }
                }
                else -> {
                }
            }
        } else {
            val transfer = SftpFileTransfer(direction, absoluteSourcePath, sourcePath, destinationPath, b, sessionFrom, sessionTo, sftpProgressMonitor, sftpActionsListener)
            transfer.startTransfer()
            // The transfer is kept only after startTransfer has been called.
            activeTransfer = transfer
        }
    }
}
