package com.server.auditor.ssh.client.pincode

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.lock.AppLockManager
import app.lock.SaltedFlagUtils
import app.lock.UnderAttackFragment
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PinScreenActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val storage = TermiusStorage.getInstance().keyValueStorage
    private val locked = "6170705F6C6F636B6564"

    private fun isLockedFlag() = SaltedFlagUtils.matchesSaltedFlag(String(storage.get(locked, ByteArray(0))), locked, false)

    private fun open(intent: Intent): PinScreenActivity =
        Robolectric.buildActivity(PinScreenActivity::class.java, intent).setup().get()

    private fun PinScreenActivity.enter(pin: String) {
        requireViewById<EditText>(R.id.pin_entry_edit_text).setText(pin)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPinSetTwiceLocksTheAppAndOnlyThatPinUnlocksIt() {
        val setup = open(Intent(app, PinScreenActivity::class.java).setAction(PinScreenActivity.ACTION_SET_PIN))
        setup.enter("1234")
        assertFalse(setup.isFinishing)
        setup.enter("1234")
        assertTrue(setup.isFinishing)

        AppLockManager().checkLock(app)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PinScreenActivity.ACTION_ENTER, started.action)
        assertTrue(isLockedFlag())

        val lock = open(started)
        lock.enter("0000")
        assertTrue(isLockedFlag())
        assertEquals("Wrong PIN code. 4 attempts left", lock.requireViewById<TextView>(R.id.info_text).text.toString())
        lock.enter("1234")
        assertFalse(isLockedFlag())
    }

    @Test
    fun differentRepeatedPinIsNotStoredAndFiveWrongPinsLockOutEvenTheRightOne() {
        val setup = open(Intent(app, PinScreenActivity::class.java).setAction(PinScreenActivity.ACTION_SET_PIN))
        setup.enter("1111")
        setup.enter("2222")
        assertFalse(setup.isFinishing)
        assertEquals("The PIN codes do not match", setup.requireViewById<TextView>(R.id.info_text).text.toString())

        storage.put("70696E5F73637265656E5F696E74656E745F636F6465", BytesToTextUtil.getSha256("1234").toByteArray())
        storage.put(locked, SaltedFlagUtils.saltFlag(true, locked).toByteArray())
        val lock = open(Intent(app, PinScreenActivity::class.java).setAction(PinScreenActivity.ACTION_ENTER))
        repeat(PinScreenViewModel.MAX_FAILED_ATTEMPTS) { lock.enter("9999") }
        assertTrue(lock.supportFragmentManager.findFragmentById(R.id.pin_screen_container) is UnderAttackFragment)

        ViewModelProvider(lock)[PinScreenViewModel::class.java].onPinCodeEntered("1234")
        assertTrue(isLockedFlag())
    }
}
