package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * The screen that edits an entity of a host's settings (the host chain) outside the host editor,
 * started with EntityEditorArgs. Its navigation graph (chain editor, host selection) is brought in
 * with the chain host editor.
 */
class EntityEditor : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = android.R.id.content + 1 })
    }
}
