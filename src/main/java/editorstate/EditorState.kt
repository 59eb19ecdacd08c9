package editorstate

import com.server.auditor.ssh.client.app.AppStorage

/** Whether a Pro-only editor row can be used (OPEN) or shows the lock and opens onboarding (LOCKED). */
enum class EditorState {
    OPEN,
    LOCKED,
}

/** Picks the state of the Pro-only editor rows: open only with Pro access. */
class EditorsResolver {
    @Suppress("UNUSED_PARAMETER")
    fun resolveState(identityId: Long?): EditorState =
        if (AppStorage.getInstance().hasProAccess()) EditorState.OPEN else EditorState.LOCKED
}
