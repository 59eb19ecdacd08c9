package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Looper
import android.view.View
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import account.security.KeyStoreTestApplication
import app.di.ServiceLocator
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import keyset.PersonalEncryptionKeySetStoreRepository
import org.robolectric.annotation.Config
import settings.SyncApiSettings
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class NewCryptoActivityTest {

    private fun open() = Robolectric.buildActivity(NewCryptoActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun notMigratedAccountMayDoItLaterWhichClosesTheScreen() {
        val activity = open()
        val later = activity.findViewById<View>(R.id.do_it_later_button)!!
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_view)!!.visibility)
        assertTrue(activity.findViewById<ProgressWheel>(R.id.progress_wheel)!!.isSpinning)
        later.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun migratedAccountSeesTheWheelComplete() {
        TermiusStorage.getInstance().setNewCryptoMigrated(true)
        val activity = open()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.do_it_later_button)!!.visibility)
        // Filling to complete stops the spinning.
        assertFalse(activity.findViewById<ProgressWheel>(R.id.progress_wheel)!!.isSpinning)
    }

    /** The account was moved to the new encryption on another device: opening the screen migrates this one. */
    @Test
    @Config(application = KeyStoreTestApplication::class)
    fun migrationKeepsThePersonalKeyAndMarksTheAccountMigrated() {
        val server = SyncServer().apply { start(0) }
        try {
            val storage = TermiusStorage.getInstance()
            SyncApiSettings(storage).baseUrl = server.baseUrl()
            storage.setApiKey(ApiKey("ada@example.com", server.register("ada@example.com"), null, null))
            Thread {
                ServiceLocator.syncApiClientFactory.createAuthenticatedRestApiClient()!!
                    .postMyEncryptedKeySet(EncryptedPersonalKeySet("public", "sealed personal key")).execute()
            }.apply { start(); join() }
            server.migrateToNewEncryption("ada@example.com")

            val activity = open()
            val end = System.currentTimeMillis() + 20_000
            while (!storage.isNewCryptoMigrated() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(storage.isNewCryptoMigrated())
            assertEquals("sealed personal key", PersonalEncryptionKeySetStoreRepository(storage.keyValueStorage).getPersonalKey())
            assertEquals(View.GONE, activity.findViewById<View>(R.id.do_it_later_button)!!.visibility)
        } finally {
            server.stop()
        }
    }
}
