/*
 * Hosts the master password navigation flow in an activity that ignores taps outside it, with a
 * window background that gives way to cross-window blur on tablets running API 31 or later.
 * onCreate locks phones to portrait, sets the bound layout, and configures the background before
 * inflating master_password_flow. Any intent action other than "masterPasswordFlow" throws. The
 * background is the decor view's own drawable, mutated once and cached lazily, and updateBlur
 * switches it between transparent and opaque as the system reports whether blur is enabled.
 */
package com.server.auditor.ssh.client.navigation

import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import databinding.NavigationActivityBinding
import java.util.function.Consumer

class NavigationPopUpWhenLargeProtectedActivity : AppCompatActivity() {

    private lateinit var binding: NavigationActivityBinding

    /**
     * Resolved on first access; mutate lets later alpha changes affect only this drawable and not
     * others sharing its state.
     */
    private val lazyBackground = lazy(::loadBackground)

    private val backgroundDrawable: Drawable
        get() = lazyBackground.value

    private fun setupWindowBackground() {
        window.setBackgroundDrawable(backgroundDrawable)

        val isTablet = resources.getBoolean(R.bool.isTablet)

        // Only tablets on API 31+ get blur behind the window and live updates; all other devices
        // keep a fully opaque background.
        if (BLUR_SUPPORTED && isTablet) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            observeBlurChanges()
        } else {
            updateBlur(false)
        }
    }

    private fun applyOrientation() {
        val isTablet = resources.getBoolean(R.bool.isTablet)
        requestedOrientation = if (!isTablet) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * The blur listener is registered while the decor view is attached and removed on detach, so
     * updates stop with the window.
     */
    private fun observeBlurChanges() {
        window.decorView.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                // One instance, so that the listener registered on attach is the one removed on detach.
                private val blurListener = Consumer<Boolean> { enabled -> updateBlur(enabled) }

                override fun onViewAttachedToWindow(v: View) {
                    windowManager.addCrossWindowBlurEnabledListener(blurListener)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    windowManager.removeCrossWindowBlurEnabledListener(blurListener)
                }
            },
        )
    }

    /**
     * With blur on, the background is made fully transparent (alpha 0) and the window background
     * is blurred with radius 20; otherwise alpha 255 restores the opaque background.
     */
    private fun updateBlur(enabled: Boolean) {
        if (enabled && BLUR_SUPPORTED) {
            backgroundDrawable.alpha = 0
            window.setBackgroundBlurRadius(20)
        } else {
            backgroundDrawable.alpha = 255
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyOrientation()
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        setFinishOnTouchOutside(false)

        binding = NavigationActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setupWindowBackground()

        val flow: String? = intent.action
        val args: Bundle? = intent.extras

        val graph = (supportFragmentManager.findFragmentById(R.id.main_navigation_container) as NavHostFragment)
            .navController

        // This is the only action accepted, and any other action, including null, throws before a
        // graph is set.
        if (flow != "masterPasswordFlow") {
            throw IllegalArgumentException()
        }
        val flowGraph = graph.navInflater.inflate(R.navigation.master_password_flow)
        graph.setGraph(
            graph = flowGraph,
            startDestinationArgs = args,
        )
    }

    private fun loadBackground(): Drawable {
        return window.decorView.background.mutate()
    }

    companion object {

        /**
         * Cross-window blur and setBackgroundBlurRadius exist only from API 31 (VERSION_CODES.S).
         */
        private val BLUR_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }
}
