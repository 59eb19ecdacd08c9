package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R

/** Hosts the set-up of the account's new encryption (NewCryptoFragment). */
class NewCryptoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.main_navigation_container
        setContentView(container)
    }
}
