package common

import androidx.annotation.StringRes
import com.server.auditor.ssh.client.R

/** The look of an action button: its label. */
class ButtonStyle(@StringRes val label: Int) {
    companion object {
        /** The plain "Done" button that closes a flow. */
        @JvmStatic
        val default = ButtonStyle(R.string.done)
    }
}
