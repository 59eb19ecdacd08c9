package clipboard

import android.content.ClipData
import android.content.ClipboardManager

/** Copies key text (private key, public key, certificate) to the clipboard and reads it back. */
class KeyClipboardHelper(private val clipboardManager: ClipboardManager) {

    /** The clipboard's first text, or "" when it holds none. */
    fun getClipboardText(): String {
        val clip = clipboardManager.primaryClip ?: return ""
        if (clip.itemCount == 0) return ""
        return clip.getItemAt(0).text?.toString() ?: ""
    }

    fun copyToClipboard(label: String, text: String) {
        clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text))
    }
}
