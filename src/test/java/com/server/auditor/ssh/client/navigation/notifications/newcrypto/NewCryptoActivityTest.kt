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
}
