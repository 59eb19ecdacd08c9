package app.sync.keys

import android.util.Base64

/** Reads keys the sync server sends as Base64 text. */
object AuditorKeysHelper {
    @JvmStatic
    fun fromBase64(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)
}
