/*
 * Shows a themed splash screen, then opens the navigation drawer activity once either the
 * SplitClientManager ready callback runs or a 5-second timer elapses, whichever comes first. Both
 * paths race on the navigated flag, so only the first one goes on to launchWhenReady. The activity
 * also records deep-link launches and clears the first-launch preference.
 */
package com.server.auditor.ssh.client.navigation

import app.analytics.AvoAnalytics
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import app.di.SplitClientManager
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenActivity : AppCompatActivity() {

    private val parentJob = Job()
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)
    private var splashJob: Job? = null
    private var isFirstLaunch = false

    /**
     * Starts at 1, so the first decrement reaches zero and launches. Any later call drops below
     * zero and does nothing.
     */
    private val pendingCount = AtomicInteger(1)
    private val navigated = AtomicBoolean(false)

    override fun onCreate(savedState: Bundle?) {
        setTheme(R.style.SplashScreen)
        super.onCreate(savedState)
        setContentView(R.layout.splash_screen_activity_layout)

        val content = findViewById<View>(android.R.id.content)!!
        // Returns true only on API 30 and below. On newer versions every pre-draw pass of the
        // content is cancelled, so the splash theme stays visible until the activity finishes.
        content.viewTreeObserver.addOnPreDrawListener { isPreAndroid11() }

        val intent = getIntent()
        if (intent != null && "termius://app/launch" == intent.dataString) {
            AvoAnalytics.getInstance().trackAppLaunchedFromDeepLink()
        }

        val launchIntent = Intent(this@SplashScreenActivity, SshNavigationDrawerActivity::class.java).apply { setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }
        val prefs = TermiusStorage.getInstance().getInsensitiveKeyValueRepository()
        // Defaults to true, so a missing key counts as a first launch.
        isFirstLaunch = prefs.getBoolean("is_app_launched_first_time", true)

        SplitClientManager.runWhenReady {
            cancelSplashAndLaunch(this@SplashScreenActivity, launchIntent)
        }

        // Fall back to launching after a timeout if the ready callback does not arrive in time
        splashJob = scope.launch {
            delay(5000L)
            // getAndSet(true) claims navigation. If the ready callback claimed it first, the timer
            // ends without launching.
            if (!navigated.getAndSet(true)) {
                launchWhenReady(launchIntent)
            }
        }

        if (isFirstLaunch) {
            val prefs = TermiusStorage.getInstance().getInsensitiveKeyValueRepository()
            prefs.edit().apply {
                putBoolean("is_app_launched_first_time", false)
                apply()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling the parent job stops a pending timer if the activity is destroyed before it
        // fires.
        parentJob.cancel()
        super.onDestroy()
    }

    private fun launchWhenReady(intent: Intent) {
        if (pendingCount.decrementAndGet() == 0) {
            startActivity(intent)
            finish()
        }
    }

    companion object {

        private fun isPreAndroid11(): Boolean {
            return Build.VERSION.SDK_INT <= Build.VERSION_CODES.R
        }

        private fun cancelSplashAndLaunch(ctx: SplashScreenActivity, intent: Intent) {
            ctx.splashJob?.cancel()
            if (!ctx.navigated.getAndSet(true)) {
                ctx.launchWhenReady(intent)
            }
        }
    }
}
