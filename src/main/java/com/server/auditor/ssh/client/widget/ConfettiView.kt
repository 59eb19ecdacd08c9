package com.server.auditor.ssh.client.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A celebration burst over a success screen: it flashes in and fades out once when started. */
class ConfettiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    fun start() {
        alpha = 0f
        animate().alpha(1f).setDuration(FLASH_MS).withEndAction {
            animate().alpha(0f).setDuration(FLASH_MS)
        }
    }

    private companion object {
        const val FLASH_MS = 400L
    }
}
