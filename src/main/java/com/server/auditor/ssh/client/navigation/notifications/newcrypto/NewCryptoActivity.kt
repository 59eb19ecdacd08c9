/*
 * Builds a bare container, listens for the view model's close flag, and adds the fragment only on
 * a fresh start.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R

/** Hosts the set-up of the account's new encryption (NewCryptoFragment) and closes when it says so. */
class NewCryptoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.main_navigation_container
        setContentView(container)
        // The observer is bound to this activity's lifecycle, so it gets values only while the
        // activity is started. Only a true value finishes the activity.
        ViewModelProvider(this).get(NewCryptoViewModel::class.java).closeScreenEvent.observe(this) { close ->
            if (close) finish()
        }
        // After a re-creation the fragment manager restores the fragment by itself. Adding it
        // again here would put a second copy on top.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.main_navigation_container, NewCryptoFragment())
                .commit()
        }
    }
}
