package com.server.auditor.ssh.client.pincode

import androidx.appcompat.app.AppCompatActivity

/**
 * The app-lock screen that AppLockManager opens over the app (action "pin_screen_action_enter")
 * while a lock is set; it holds the lock screens' shared PinScreenViewModel.
 */
class PinScreenActivity : AppCompatActivity()
