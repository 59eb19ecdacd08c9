package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import login.LoginFlowOptions

/**
 * The sign-in and registration screen; callers start it with the flow's action and options
 * (LoginFlowOptions / LoginActivityArgs). The welcome action opens the carousel, the registration
 * action the sign-up chooser and the login action the sign-in chooser; the flow's screens set the
 * result (1: signed in, 12: the welcome carousel left unstarted).
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_navigation_container_activity)
        val extras = intent.extras ?: Bundle()
        val chooseOption = extras.getInt(LoginFlowOptions.KEY_CHOOSE_OPTION)
        val canAnonymous = extras.getBoolean(LoginFlowOptions.KEY_CAN_ANONYMOUS)
        val (startDestination, startArgs) = when (intent.action) {
            "registrationFlowAction" -> R.id.signUpChooserScreen to bundleOf(
                "featureType" to chooseOption,
                "needCreateTrialAccount" to canAnonymous,
            )
            "loginFlowAction" -> R.id.signInChooserScreen to bundleOf(
                "mode" to chooseOption,
                "isBackEnabled" to extras.getBoolean(LoginFlowOptions.KEY_VALID_LICENSE, true),
                "isSkipEnabled" to canAnonymous,
            )
            else -> R.id.welcomeScreen to Bundle()
        }
        val host = supportFragmentManager.findFragmentById(R.id.navigation_container) as? NavHostFragment
            ?: NavHostFragment().also {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.navigation_container, it)
                    .setPrimaryNavigationFragment(it)
                    .commitNow()
            }
        val graph = host.navController.navInflater.inflate(R.navigation.login_flow)
        graph.setStartDestination(startDestination)
        host.navController.setGraph(graph, startArgs)
    }
}
