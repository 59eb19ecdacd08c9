/*
 * Remembers up to three recently used local directory tree URIs in a key-value repository under
 * three fixed keys, most recent first. addDirectory reads the stored list, then inserts the given
 * URI at the front or moves it there. It then drops entries whose document tree no longer exists
 * and writes the result back. loadHistory reads the same keys, filters out missing trees on
 * ioDispatcher and hands the list to the HistoryListener instead of returning it; it does not
 * rewrite storage.
 */
package sftp

import android.net.Uri
import app.di.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusApplication
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class LocalDirectoryHistory(
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: HistoryListener
) {
    companion object

    /**
     * Receives the filtered history, most recent first; the list may be empty.
     */
    interface HistoryListener {
        fun onHistoryLoaded(directories: List<String>)
    }

    /**
     * Keeps only the URIs whose DocumentFile.fromTreeUri result is non-null and whose exists() returns true. Runs on
     * ioDispatcher.
     */
    private suspend fun filterExisting(directories: List<String>): List<String> {
        return withContext(ioDispatcher) {
            directories.filter { s: String ->
                val uri = Uri.parse(s)
                val file: DocumentFile? = DocumentFile.fromTreeUri(TermiusApplication.getAppContext(), uri)
                file != null && file.exists()
            }
        }
    }

    /**
     * Reads the three keys in recency order and skips any that are unset, so an unset second key
     * still lets the third entry follow the first.
     */
    private fun loadDirectories(): List<String> {
        val history: MutableList<String> = ArrayList()
        insensitiveKeyValueRepository.getString("last_local_dir_uri", null)?.let { history.add(it) }
        insensitiveKeyValueRepository.getString("second_last_local_dir_uri", null)?.let { history.add(it) }
        insensitiveKeyValueRepository.getString("third_last_local_dir_uri", null)?.let { history.add(it) }
        return history
    }

    /**
     * All three keys are cleared first so that a shorter list leaves no stale entry: storing [A,
     * B] leaves the third key unset.
     */
    private fun storeDirectories(history: List<String>) {
        val editor = insensitiveKeyValueRepository.edit()
        editor.remove("last_local_dir_uri")
        editor.remove("second_last_local_dir_uri")
        editor.remove("third_last_local_dir_uri")
        editor.apply()
        // Only the first three entries are kept
        val iterator = history.iterator()
        if (iterator.hasNext()) {
            insensitiveKeyValueRepository.edit()
                .putString("last_local_dir_uri", iterator.next())
                .apply()
        }
        if (iterator.hasNext()) {
            insensitiveKeyValueRepository.edit()
                .putString("second_last_local_dir_uri", iterator.next())
                .apply()
        }
        if (iterator.hasNext()) {
            insensitiveKeyValueRepository.edit()
                .putString("third_last_local_dir_uri", iterator.next())
                .apply()
        }
    }

    suspend fun loadHistory() {
        val history = loadDirectories()
        val filtered = filterExisting(history)
        callback.onHistoryLoaded(filtered)
    }

    /**
     * Trace with stored [A, B, C]: adding D evicts C and gives [D, A, B]; adding B moves it to the
     * front, giving [B, A, C]; adding A leaves the order unchanged. A new URI that does not
     * resolve to an existing tree is removed again by the filter.
     */
    suspend fun addDirectory(directory: String) {
        val history = ArrayList(loadDirectories())
        if (!history.contains(directory)) {
            if (history.size == 3) {
                history.removeLast()
            }
            history.add(0, directory)
        } else {
            val index = history.indexOf(directory)
            if (index > 0) {
                history.removeAt(index)
                history.add(0, directory)
            }
        }
        val filtered = filterExisting(history)
        storeDirectories(filtered)
    }
}
