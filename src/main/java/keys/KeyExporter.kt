/*
 * Writes an SSH key's public key text to a document chosen by URI and reports the outcome through
 * a callback. exportKey starts a coroutine on the main dispatcher and switches to the injected I/O
 * dispatcher. There it opens the target in write mode and writes through a file writer. It then
 * returns to the main dispatcher to call onSuccess, or logs an IOException and calls onError. The
 * writer and descriptor are kept in outer variables so the finally block can close whatever was
 * opened.
 */
package keys

import android.content.ContentResolver
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import io.sentry.instrumentation.file.SentryFileWriter
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.ErrorLogger

class KeyExporter(
    private val ioDispatcher: CoroutineDispatcher,
    private val contentResolver: ContentResolver,
    private val exceptionLogger: ErrorLogger
) {

    fun exportKey(
        keyToExport: SshKeyDBModel,
        uri: Uri,
        callback: ExportCallback
    ) {
        val parentJob = Job()
        val scope = CoroutineScope(Dispatchers.Main + parentJob)
        scope.launch {
            var writer: SentryFileWriter? = null
            var openedDescriptor: ParcelFileDescriptor? = null
            try {
                withContext(ioDispatcher) {
                    val parcelFileDescriptor = contentResolver.openFileDescriptor(
                        uri,
                        "w"
                    )
                    openedDescriptor = parcelFileDescriptor
                    if (parcelFileDescriptor != null) {
                        val fileWriter = SentryFileWriter(parcelFileDescriptor.fileDescriptor)
                        writer = fileWriter
                        fileWriter.write(keyToExport.publicKey)
                        writer?.flush()
                        writer?.close()
                        // Clearing the reference stops the finally block from closing the writer a
                        // second time; if the write throws, the reference stays set and the writer
                        // is closed there.
                        writer = null
                    }
                    parcelFileDescriptor
                }
                // This runs after withContext has returned to the main dispatcher, so the callback
                // is invoked on the main thread.
                callback.onSuccess()
            } catch (e: IOException) {
                exceptionLogger.e(e)
                callback.onError()
            } finally {
                try {
                    writer?.close()
                } catch (ex: IOException) {
                    exceptionLogger.e(ex)
                }
                try {
                    openedDescriptor?.close()
                } catch (ex: IOException) {
                    exceptionLogger.e(ex)
                }
            }
        }
    }

    interface ExportCallback {
        fun onError()
        fun onSuccess()
    }
}
