package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.NavigationLong

/**
 * The snippet packages. Started with the "actionSelectPackage" action it lists the packages of
 * the vault given as "bundle_vault_encrypted_with", and a tap returns the package's local id as
 * "extraPackageIdKey" with result code 5463.
 */
class SnippetPackagesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.snippet_packages_title)
        // Screens opened from a package (the snippet editor) stack in this container.
        val container = FrameLayout(this)
        container.id = R.id.main_navigation_container
        setContentView(container)

        if (intent.action != "actionSelectPackage") return
        val vaultEncryptedWith = readVaultEncryptedWith()
        val packages = ServiceContainer.getInstance().snippetPackageDBAdapter.getItemListWhichNotDeleted()
            .filter { it.encryptedWith == vaultEncryptedWith }
        val listView = ListView(this)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, packages.map { it.label })
        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(5463, Intent().putExtra("extraPackageIdKey", packages[position].idInDatabase))
            finish()
        }
        container.addView(listView)
    }

    @Suppress("DEPRECATION")
    private fun readVaultEncryptedWith(): Long? {
        val navigationLong: NavigationLong? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("bundle_vault_encrypted_with", NavigationLong::class.java)
        } else {
            intent.getParcelableExtra("bundle_vault_encrypted_with")
        }
        return navigationLong?.value
    }
}
