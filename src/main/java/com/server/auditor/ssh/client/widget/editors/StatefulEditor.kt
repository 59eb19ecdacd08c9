package com.server.auditor.ssh.client.widget.editors

import editorstate.EditorState

/** An editor row of the config editor that is shown open or locked (no Pro access). */
interface StatefulEditor {
    fun setState(state: EditorState)
}
