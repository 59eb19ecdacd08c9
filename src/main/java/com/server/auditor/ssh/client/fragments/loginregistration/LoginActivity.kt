package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.appcompat.app.AppCompatActivity

/** The sign-in and registration screen; callers start it with the flow's action and options. */
class LoginActivity : AppCompatActivity()
