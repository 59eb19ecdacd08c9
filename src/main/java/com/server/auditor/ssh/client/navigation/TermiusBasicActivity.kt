package com.server.auditor.ssh.client.navigation

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's own activities. */
abstract class TermiusBasicActivity : AppCompatActivity()
