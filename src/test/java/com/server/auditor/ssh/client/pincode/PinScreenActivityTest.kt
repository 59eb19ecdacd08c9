/*
 * Exercises the PIN and pattern lock screens. Setting a PIN or pattern needs the same entry twice;
 * AppLockManager.checkLock then starts the enter screen, and only the stored secret clears the
 * locked flag. The flag sits in the key-value storage as a salted value, so isLockedFlag reads it
 * back through SaltedFlagUtils. Some tests write the stored PIN hash and the flag directly to open
 * the enter screen without setup. Entries are made by setting text or dispatching touch events,
 * then draining the main looper.
 */
package com.server.auditor.ssh.client.pincode

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.lock.AppLockManager
import app.lock.SaltedFlagUtils
import app.lock.UnderAttackFragment
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView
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
import zennorio.ZennoRioFragment

@RunWith(RobolectricTestRunner::class)
class PinScreenActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val storage = TermiusStorage.getInstance().keyValueStorage
    /**
     * The storage key of the locked flag; the same value is passed as the salt argument when the
     * flag is written and matched.
     */
    private val locked = "6170705F6C6F636B6564"

    /**
     * A missing entry is read as an empty byte array and turned into a string before matching.
     */
    private fun isLockedFlag() = SaltedFlagUtils.matchesSaltedFlag(String(storage.get(locked, ByteArray(0))), locked, false)

    private fun open(intent: Intent): PinScreenActivity =
        Robolectric.buildActivity(PinScreenActivity::class.java, intent).setup().get()

    private fun PinScreenActivity.enter(pin: String) {
        // Setting the text is the whole entry; no button is pressed, so the screen must react to
        // the text change itself.
        requireViewById<EditText>(R.id.pin_entry_edit_text).setText(pin)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPinSetTwiceLocksTheAppAndOnlyThatPinUnlocksIt() {
        val setup = open(Intent(app, PinScreenActivity::class.java).setAction(PinScreenActivity.ACTION_SET_PIN))
        setup.enter("1234")
        // The first entry only asks for the PIN again.
        assertFalse(setup.isFinishing)
        setup.enter("1234")
        assertTrue(setup.isFinishing)

        AppLockManager().checkLock(app)
        // checkLock starts the lock screen from the application, so its intent is read from the
        // application's shadow.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PinScreenActivity.ACTION_ENTER, started.action)
        assertTrue(isLockedFlag())

        val lock = open(started)
        lock.enter("0000")
        assertTrue(isLockedFlag())
        // A wrong PIN keeps the flag set and reports the attempts left.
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
        // The mismatch is reported and setup stays open; no PIN is stored.
        assertEquals("The PIN codes do not match", setup.requireViewById<TextView>(R.id.info_text).text.toString())

        // The PIN is stored as the SHA-256 hash of its text, as bytes under the PIN storage key.
        // With the flag also set, the enter screen opens as though a PIN had been set up.
        storage.put("70696E5F73637265656E5F696E74656E745F636F6465", BytesToTextUtil.getSha256("1234").toByteArray())
        storage.put(locked, SaltedFlagUtils.saltFlag(true, locked).toByteArray())
        val lock = open(Intent(app, PinScreenActivity::class.java).setAction(PinScreenActivity.ACTION_ENTER))
        repeat(PinScreenViewModel.MAX_FAILED_ATTEMPTS) { lock.enter("9999") }
        // After MAX_FAILED_ATTEMPTS wrong entries, the keypad is replaced by UnderAttackFragment.
        assertTrue(lock.supportFragmentManager.findFragmentById(R.id.pin_screen_container) is UnderAttackFragment)

        // The right PIN goes straight to the view model, since the keypad is gone; the flag stays
        // set, so the lockout holds even for the correct PIN.
        ViewModelProvider(lock)[PinScreenViewModel::class.java].onPinCodeEntered("1234")
        assertTrue(isLockedFlag())
    }

    /** Draws through the grid's cells, given as (row, column), with one finger stroke. */
    private fun PinScreenActivity.draw(vararg cells: Pair<Int, Int>) {
        val grid = requireViewById<LockPatternView>(R.id.lock_pattern_view)
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 300, 300)
        // Every event shares one timestamp, and all are dispatched synchronously before the looper
        // drains.
        val t = SystemClock.uptimeMillis()
        cells.forEachIndexed { i, (row, column) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f + column * 100, 50f + row * 100, 0))
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPatternDrawnTwiceThenUnlocksInsteadOfThePin() {
        val setup = open(Intent(app, PinScreenActivity::class.java).setAction(PinScreenActivity.ACTION_SET_PATTERN))
        // ACTION_SET_PATTERN puts ZennoRioFragment in the container instead of the keypad.
        assertTrue(setup.supportFragmentManager.findFragmentById(R.id.pin_screen_container) is ZennoRioFragment)
        setup.draw(0 to 0, 0 to 1)
        // Two dots are refused with a message, and the drawing is not kept.
        assertEquals("Connect at least 4 dots", setup.requireViewById<TextView>(R.id.message).text.toString())
        setup.draw(0 to 0, 0 to 1, 0 to 2, 1 to 2)
        // After a first valid pattern, the continue button moves on to the confirmation draw.
        setup.requireViewById<View>(R.id.continue_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A confirmation that differs only in its last cell is refused; the matching one drawn
        // next ends setup.
        setup.draw(0 to 0, 0 to 1, 0 to 2, 2 to 2)
        assertEquals("The patterns do not match", setup.requireViewById<TextView>(R.id.message).text.toString())
        setup.draw(0 to 0, 0 to 1, 0 to 2, 1 to 2)
        assertTrue(setup.isFinishing)

        // Only the flag is written here; the pattern kept by setup makes the enter screen show the
        // pattern grid rather than the keypad.
        storage.put(locked, SaltedFlagUtils.saltFlag(true, locked).toByteArray())
        val lock = open(Intent(app, PinScreenActivity::class.java).setAction(PinScreenActivity.ACTION_ENTER))
        assertTrue(lock.supportFragmentManager.findFragmentById(R.id.pin_screen_container) is ZennoRioFragment)
        // A wrong pattern leaves the flag set.
        lock.draw(2 to 0, 2 to 1, 2 to 2, 1 to 2)
        assertTrue(isLockedFlag())
        lock.draw(0 to 0, 0 to 1, 0 to 2, 1 to 2)
        assertFalse(isLockedFlag())
    }
}
