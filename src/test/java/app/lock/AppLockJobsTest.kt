/*
 * End-to-end tests of the app lock, driven through real activities under Robolectric. Settings
 * sets a PIN or a pattern, a new launch from the launcher starts PinScreenActivity, and the right
 * PIN, pattern or account password closes it. Nothing starts activities on its own here: helpers
 * pop the intents each activity queued on its shadow and build the next controller from them by
 * hand. After each step the stored locked flag is read back through SaltedFlagUtils to show what
 * the lock screen wrote. Clicks are followed by draining the main looper, because the screens
 * advance through posted work and animations.
 */
package app.lock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView
import zennorio.ZennoRioFragment
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import settings.LoginSettings
import settings.SyncApiSettings
import syncserver.SyncServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLockJobsTest {

    private val storage = TermiusStorage.getInstance().keyValueStorage
    /**
     * Storage key of the locked flag. The same string is also the salt the flag is checked
     * against.
     */
    private val locked = "6170705F6C6F636B6564"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads with a default of true, so a stored value that does not match this salt counts as
     * locked.
     */
    private fun isLockedFlag() = SaltedFlagUtils.matchesSaltedFlag(String(storage.get(locked, ByteArray(0))), locked, true)

    /**
     * No submit button is pressed: the test relies on the screen acting on the text change, which
     * idling lets run.
     */
    private fun PinScreenActivity.enter(pin: String) {
        requireViewById<EditText>(R.id.pin_entry_edit_text).setText(pin)
        idle()
    }

    /** Starts the app from the launcher and opens Settings; returns the splash and main screen controllers. */
    private fun openSettings(): List<ActivityController<out Activity>> {
        // ACTION_MAIN makes the splash screen behave as if the launcher had opened it.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        idle()
        // Each nextStartedActivity call pops one queued intent and returns null once the queue is
        // empty. That null ends the sequence, so toList drains every intent the splash screen
        // started.
        val next = generateSequence { shadowOf(splash.get()).nextStartedActivity }.toList()
            .first { it.component?.className == SshNavigationDrawerActivity::class.java.name }
        val main = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, next).setup()
        idle()
        val drawer = main.get()
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        // The drawer is opened and closed without animation around the item selection, as if the
        // user had tapped Settings in it.
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view_bottom)!!.menu.findItem(R.id.settings_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()
        return listOf(splash, main)
    }

    /** Marks the window visible, as a device's ViewRootImpl does when it shows (Robolectric leaves it GONE), so the lock image plays. */
    private fun Activity.showWindow() {
        val decor = window.decorView
        val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(decor)
        attachInfo.javaClass.getDeclaredField("mWindowVisibility").apply { isAccessible = true }.setInt(attachInfo, View.VISIBLE)
        decor.dispatchWindowVisibilityChanged(View.VISIBLE)
        // This method is not public, so reflection is used to tell the whole view tree it is now
        // visible.
        View::class.java.getDeclaredMethod("dispatchVisibilityAggregated", Boolean::class.javaPrimitiveType).apply { isAccessible = true }.invoke(decor, true)
    }

    /** Lets the unlock's transition and lock animation run until the lock screen closes. */
    private fun Activity.idleUntilFinishing() {
        // At most 100 steps of 50 ms, so five seconds of looper time. Steps after the activity
        // starts finishing do nothing.
        repeat(100) { if (!isFinishing) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /**
     * Launches afresh and reports whether any intent the splash screen queued targets
     * PinScreenActivity. any() stops at the first match.
     */
    private fun startsLockScreen(): Boolean {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        idle()
        return generateSequence { shadowOf(splash.get()).nextStartedActivity }.any { it.component?.className == PinScreenActivity::class.java.name }
    }

    /** Sets the PIN 1234 in Settings, then starts the app again from the launcher; returns that splash and the lock screen it starts. */
    private fun setPinAndRelaunch(): Pair<ActivityController<SplashScreenActivity>, Intent> {
        val (splash, main) = openSettings()
        val drawer = main.get()
        // The Remove lock control stays hidden while no lock is set.
        assertEquals(View.GONE, drawer.findViewById<View>(R.id.remove_lock)!!.visibility)

        drawer.findViewById<View>(R.id.set_pin_code)!!.performClick()
        val setPin = Robolectric.buildActivity(PinScreenActivity::class.java, shadowOf(drawer).nextStartedActivity).setup()
        // The PIN is entered twice, as choice and confirmation. The screen finishing afterwards
        // shows that both matched.
        setPin.get().enter("1234")
        setPin.get().enter("1234")
        assertTrue(setPin.get().isFinishing)
        // Every screen is torn down so that the next splash is a new launch, not a resume.
        listOf(setPin, main, splash).forEach { it.pause().stop().destroy() }

        val again = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        idle()
        val lock = generateSequence { shadowOf(again.get()).nextStartedActivity }
            .first { it.component?.className == PinScreenActivity::class.java.name }
        return again to lock
    }

    @Test
    fun aPinSetInSettingsLocksTheRelaunchedAppUntilItIsEnteredAndRemoveLockUnlocksIt() {
        val (again, lock) = setPinAndRelaunch()
        // ACTION_ENTER puts the screen in unlock mode rather than set mode.
        assertEquals(PinScreenActivity.ACTION_ENTER, lock.action)
        assertTrue(isLockedFlag())

        val unlock = Robolectric.buildActivity(PinScreenActivity::class.java, lock).setup()
        val lockScreen = unlock.get()
        lockScreen.showWindow()
        // A wrong PIN shows the remaining attempts and leaves the flag locked.
        lockScreen.enter("4321")
        assertEquals("Wrong PIN code. 4 attempts left", lockScreen.requireViewById<TextView>(R.id.info_text).text.toString())
        assertTrue(isLockedFlag())
        // The right PIN clears the flag at once. Closing waits for the transition and animation
        // that idleUntilFinishing lets run.
        lockScreen.enter("1234")
        assertFalse(isLockedFlag())
        lockScreen.idleUntilFinishing()
        assertTrue(lockScreen.isFinishing)

        val settings = openSettings()
        val remove = settings[1].get().findViewById<View>(R.id.remove_lock)!!
        // Once a lock exists, Remove lock is shown. Clicking it hides the control, and after
        // teardown a new launch no longer starts the lock screen.
        assertEquals(View.VISIBLE, remove.visibility)
        remove.performClick()
        assertEquals(View.GONE, remove.visibility)
        (settings + again + unlock).forEach { it.pause().stop().destroy() }
        assertFalse(startsLockScreen())
    }

    @Test
    fun aLockScreenRestoredAfterProcessDeathStillTakesTheRightPin() {
        val (_, lock) = setPinAndRelaunch()
        val saved = Bundle()
        // The screen's state is saved while it stops and is then destroyed, as happens when the
        // process is killed in the background.
        Robolectric.buildActivity(PinScreenActivity::class.java, lock).setup().pause().stop().saveInstanceState(saved).destroy()

        // A new controller has a new view model store: the process was killed and the screen comes back from its saved state.
        val lockScreen = Robolectric.buildActivity(PinScreenActivity::class.java, lock).setup(saved).get()
        lockScreen.showWindow()
        lockScreen.enter("1234")
        assertFalse(isLockedFlag())
        lockScreen.idleUntilFinishing()
        assertTrue(lockScreen.isFinishing)
    }

    /** Draws the top row and the middle right dot with one finger stroke; a paced stroke lets the touch-down's message transition end first. */
    private fun PinScreenActivity.drawPattern(paced: Boolean = false) {
        val grid = requireViewById<LockPatternView>(R.id.lock_pattern_view)
        if (grid.width == 0) {
            // A 300 by 300 layout is forced when the grid has no size yet, so the cell arithmetic
            // below has something to divide.
            grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            grid.layout(0, 0, 300, 300)
        }
        // The grid inside the padding is split into three by three cells. With no padding, each
        // cell is 100 px and column 2's centre lies at x = 250.
        val (cellWidth, cellHeight) = (grid.width - grid.paddingLeft - grid.paddingRight) / 3f to (grid.height - grid.paddingTop - grid.paddingBottom) / 3f
        val t = SystemClock.uptimeMillis()
        // The touch points are the centres of cells (0,0), (0,1), (0,2) and then (1,2), so four
        // dots are joined.
        listOf(0 to 0, 0 to 1, 0 to 2, 1 to 2).forEachIndexed { i, (row, column) ->
            val x = grid.paddingLeft + cellWidth * (column + 0.5f)
            val y = grid.paddingTop + cellHeight * (row + 0.5f)
            // The first point is the finger going down and the rest are moves, all carrying the
            // same timestamps.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
            if (paced) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        // The up event closes the stroke. After it, idle lets the view report the pattern.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
    }

    /** Settings' "Set unlock pattern": the pattern drawn, Continue, drawn again; the set screen closes. */
    private fun Activity.setPattern(): ActivityController<PinScreenActivity> {
        findViewById<View>(R.id.set_lock_pattern)!!.performClick()
        val setPattern = Robolectric.buildActivity(PinScreenActivity::class.java, shadowOf(this).nextStartedActivity).setup()
        setPattern.get().drawPattern()
        // Continue moves the set screen from the first drawing to the confirmation drawing.
        setPattern.get().requireViewById<View>(R.id.continue_button).performClick()
        idle()
        setPattern.get().drawPattern()
        assertTrue(setPattern.get().isFinishing)
        return setPattern
    }

    @Test
    fun theRightPatternClosesTheLockScreenOverTheMainScreen() {
        val (splash, main) = openSettings()
        val drawer = main.get()
        val setPattern = drawer.setPattern()
        listOf(setPattern, main, splash).forEach { it.pause().stop().destroy() }

        val again = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        idle()
        // The relaunch queues both the main screen and the lock screen, so the lock sits over the
        // main screen.
        val started = generateSequence { shadowOf(again.get()).nextStartedActivity }.toList()
        assertTrue(started.any { it.component?.className == SshNavigationDrawerActivity::class.java.name })
        val lockScreen = Robolectric.buildActivity(PinScreenActivity::class.java, started.first { it.component?.className == PinScreenActivity::class.java.name }).setup().get()
        assertEquals("Unlock your vault", lockScreen.requireViewById<TextView>(R.id.title).text.toString())
        lockScreen.showWindow()
        // Paced drawing, because the touch-down starts a message transition that must end before
        // the stroke completes.
        lockScreen.drawPattern(paced = true)
        assertFalse(isLockedFlag())
        lockScreen.idleUntilFinishing()
        assertTrue(lockScreen.isFinishing)
    }

    @Test
    fun aPinSetAfterAPatternIsWhatTheNextLockAsksFor() {
        val (splash, main) = openSettings()
        val drawer = main.get()
        val setPattern = drawer.setPattern()
        drawer.findViewById<View>(R.id.set_pin_code)!!.performClick()
        val setPin = Robolectric.buildActivity(PinScreenActivity::class.java, shadowOf(drawer).nextStartedActivity).setup()
        setPin.get().enter("1234")
        setPin.get().enter("1234")
        assertTrue(setPin.get().isFinishing)
        listOf(setPattern, setPin, main, splash).forEach { it.pause().stop().destroy() }

        val again = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        idle()
        val lock = generateSequence { shadowOf(again.get()).nextStartedActivity }
            .first { it.component?.className == PinScreenActivity::class.java.name }
        val lockScreen = Robolectric.buildActivity(PinScreenActivity::class.java, lock).setup().get()
        // The PIN set last is what the lock asks for: the container does not hold a
        // ZennoRioFragment, and 1234 unlocks.
        assertFalse(lockScreen.supportFragmentManager.findFragmentById(R.id.pin_screen_container) is ZennoRioFragment)
        lockScreen.enter("1234")
        assertFalse(isLockedFlag())
    }

    @Test
    fun theAccountPasswordUnlocksTheLockedApp() {
        // The sync server is started together with its login endpoint, because the password unlock
        // checks credentials against it.
        val server = SyncServer().apply { start(0); startLogin(0) }
        try {
            val token = server.register("ada@example.com", "correct horse")
            val termius = TermiusStorage.getInstance()
            SyncApiSettings(termius).baseUrl = server.baseUrl()
            LoginSettings(termius).address = server.loginAddress()
            termius.apiKey = ApiKey("ada@example.com", token, null, null)
            // A SHA-256 of 1234 is stored under the key that AppLockManagerTest also writes PIN
            // hashes to. This sets a lock without going through Settings.
            storage.put("70696E5F73637265656E5F696E74656E745F636F6465", BytesToTextUtil.getSha256("1234").toByteArray())

            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
            idle()
            val lock = generateSequence { shadowOf(splash.get()).nextStartedActivity }.toList()
                .first { it.component?.className == PinScreenActivity::class.java.name }
            val lockScreen = Robolectric.buildActivity(PinScreenActivity::class.java, lock).setup().get()
            // Switches the lock screen from PIN entry to the account password form.
            lockScreen.requireViewById<View>(R.id.unlock_with_master_password_button).performClick()
            idle()

            lockScreen.requireViewById<EditText>(R.id.password_edit_text).setText("wrong horse")
            lockScreen.requireViewById<View>(R.id.unlock_button).performClick()
            // The check makes a real network call to the local server, so this polls in wall-clock
            // time instead of draining the looper once.
            idleUntil { lockScreen.requireViewById<View>(R.id.password_error).visibility == View.VISIBLE }
            // A wrong password shows the server's rejection and leaves the app locked.
            assertEquals("Invalid email or password.", lockScreen.requireViewById<TextView>(R.id.password_error).text.toString())
            assertTrue(isLockedFlag())

            lockScreen.requireViewById<EditText>(R.id.password_edit_text).setText("correct horse")
            lockScreen.requireViewById<View>(R.id.unlock_button).performClick()
            idleUntil { lockScreen.isFinishing }
            assertFalse(isLockedFlag())
        } finally {
            server.stop()
        }
    }

    /**
     * Drains the looper and sleeps 20 ms between checks for up to 20 real seconds. On timeout it
     * returns quietly and leaves failing to the assert that follows.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }
}
