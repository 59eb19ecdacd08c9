package arguments

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin

/**
 * The variable setup's arguments: the snippet, the session it runs in (-1 for none yet), whether
 * it runs at once, where the run started, and whether setup continues a run (continue, not run).
 */
class SnippetArgs(
    val snippet: SnippetItem,
    val sessionId: Int,
    val executeImmediately: Boolean,
    val snippetSource: SnippetSourceOrigin,
    val isContinueMode: Boolean,
) : NavArgs {

    fun toBundle(): Bundle = bundleOf(
        "snippet" to snippet,
        "sessionId" to sessionId,
        "executeImmediately" to executeImmediately,
        "snippetSource" to snippetSource,
        "isContinueMode" to isContinueMode,
    )

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = SnippetArgs(
            bundle.getSerializable("snippet") as SnippetItem,
            bundle.getInt("sessionId", -1),
            bundle.getBoolean("executeImmediately"),
            bundle.getSerializable("snippetSource") as SnippetSourceOrigin,
            bundle.getBoolean("isContinueMode"),
        )
    }
}
