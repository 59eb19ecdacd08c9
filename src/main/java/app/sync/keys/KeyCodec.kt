package app.sync.keys

import android.util.Base64

/** Key bytes as the sync server writes them: Base64 text. */
object KeyCodec {
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)
}
