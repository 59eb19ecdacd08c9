/*
 * Hosts the lock screens in one container and swaps fragments as the view model's screen value
 * changes. onCreate starts the view model only on a fresh launch or when its screen has no value
 * yet, so a recreated activity keeps the state the view model holds. Back presses go to the view
 * model instead of finishing the activity. The DONE screen finishes it, and UNLOCKED leaves the
 * current fragment in place.
 */
package com.server.auditor.ssh.client.pincode

import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.lock.PinScreenFragment
import app.lock.PinUnlockFragment
import app.lock.UnderAttackFragment
import zennorio.ZennoRioFragment
import com.server.auditor.ssh.client.R

/**
 * The app-lock screen that AppLockManager opens over the app (action "pin_screen_action_enter")
 * while a lock is set, or that sets a new PIN (ACTION_SET_PIN) or pattern (ACTION_SET_PATTERN); it holds the lock screens' shared
 * PinScreenViewModel and shows the screen the view model asks for.
 */
class PinScreenActivity : AppCompatActivity() {

    private val viewModel: PinScreenViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_screen_activity)
        // After a configuration change the view model keeps its screen, so start is skipped;
        // restored state with a fresh view model starts again.
        if (savedInstanceState == null || viewModel.screen.value == null) {
            viewModel.start(intent.action == ACTION_SET_PIN, intent.action == ACTION_SET_PATTERN)
        }
        // Replaces default back handling, so whether the activity closes is up to the view model.
        onBackPressedDispatcher.addCallback(this) { viewModel.onBackPressed() }
        viewModel.screen.observe(this) { screen ->
            when (screen) {
                // UNLOCKED falls to the else branch, so the unlocking fragment stays while the
                // view model waits to move to DONE.
                PinScreenViewModel.Screen.PIN -> show(PinUnlockFragment::class.java)
                PinScreenViewModel.Screen.PATTERN -> show(ZennoRioFragment::class.java)
                PinScreenViewModel.Screen.PASSWORD -> show(PinScreenFragment::class.java)
                PinScreenViewModel.Screen.UNDER_ATTACK -> show(UnderAttackFragment::class.java)
                PinScreenViewModel.Screen.DONE -> finish()
                else -> Unit
            }
        }
    }

    private fun show(fragmentClass: Class<out Fragment>) {
        val current = supportFragmentManager.findFragmentById(R.id.pin_screen_container)
        // Skips the transaction when the same fragment class is already showing, so a repeated
        // value does not recreate the screen and lose its input.
        if (current?.javaClass == fragmentClass) return
        // commitNow applies the swap at once, so the next change's findFragmentById sees the new
        // fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.pin_screen_container, fragmentClass, null)
            .commitNow()
    }

    companion object {
        const val ACTION_ENTER = "pin_screen_action_enter"
        const val ACTION_SET_PIN = "pin_screen_action_set"
        const val ACTION_SET_PATTERN = "pin_screen_action_set_pattern"
    }
}
