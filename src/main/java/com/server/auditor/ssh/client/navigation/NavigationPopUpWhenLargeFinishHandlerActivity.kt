/*
 * Launches a pop-up activity that hosts an introductory offer navigation graph chosen by the
 * intent action, and runs a caller-supplied callback once that activity finishes. The companion
 * `start` checks the caller's condition, calls `onActivityStarted`, then puts `flow.route` in as
 * the intent action and wraps `onActivityDestroyed` in a Parcelable extra. `onCreate` reads the
 * action and extras, recovers the callback into `destroyAction`, and sets the inflated graph on
 * the NavHostFragment's controller, with the congratulations screen as the start for one route.
 * `onDestroy` invokes the stored callback.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.BundleCompat
import androidx.core.view.WindowCompat
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import java.io.Serializable

class NavigationPopUpWhenLargeFinishHandlerActivity : TermiusBasicActivity() {

    /**
     * Filled from the intent extras in onCreate; it stays null when the extra is absent, and then
     * onDestroy invokes nothing.
     */
    private var destroyAction: (() -> Unit)? = null

    /**
     * Phones (isTablet false) are locked to portrait, while tablets leave orientation to the
     * system; it is called at the start of onCreate, before the superclass runs.
     */
    private fun applyOrientation() {
        val isTablet = resources.getBoolean(R.bool.isTablet)
        requestedOrientation = if (!isTablet) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyOrientation()
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        setFinishOnTouchOutside(false)
        setContentView(R.layout.navigation_router_activity)

        val flow: String? = intent.action
        // Missing extras fall back to an empty bundle, so the typed lookup and setGraph below
        // receive a non-null bundle.
        val args: Bundle = intent.extras ?: Bundle.EMPTY

        // Reads the wrapper that start stored under ACTIVITY_DESTROY_LISTENER; the typed lookup
        // yields null when the key is missing.
        val destroyListener = BundleCompat.getParcelable(
            args,
            ACTIVITY_DESTROY_LISTENER,
            ActivityDestroyActionListener::class.java,
        )
        destroyAction = destroyListener?.destroyAction

        // The layout must declare a NavHostFragment with id main_navigation_container, because the
        // cast throws otherwise.
        val graph = (supportFragmentManager.findFragmentById(R.id.main_navigation_container) as NavHostFragment)
            .navController

        // The action strings match the NavigationFlow routes, and any other action, including
        // null, throws.
        when (flow) {
            "INTRODUCTORY_OFFER_FLOW" -> {
                // The flow opens at the graph's own start destination, with all intent extras as
                // its arguments.
                val flowGraph = graph.navInflater.inflate(R.navigation.introductory_offer_flow)
                graph.setGraph(
                    graph = flowGraph,
                    startDestinationArgs = args,
                )
            }

            "CONGRATULATION_SCREEN" -> {
                val flowGraph = graph.navInflater.inflate(R.navigation.introductory_offer_flow)
                // Same graph as the full flow, but the start destination is overridden so it opens
                // straight on the congratulations screen.
                flowGraph.setStartDestination(R.id.introductoryOfferCongratulationsScreen)
                if (args != null) {
                    // The start destination receives FreeTrial under the
                    // introductory-offer-granted key, alongside the other intent extras.
                    args.putParcelable(
                        BUNDLE_KEY_FOR_INTRODUCTORY_OFFER_GRANTED,
                        IntroductoryOfferGranted.FreeTrial,
                    )
                }
                graph.setGraph(
                    graph = flowGraph,
                    startDestinationArgs = args,
                )
            }

            else -> throw IllegalArgumentException()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the framework teardown, only when the activity is finishing, not on
        // recreation after a configuration change.
        if (isFinishing) {
            destroyAction?.invoke()
        }
    }

    /**
     * Each route is sent as the intent action by start and must match a branch of the when in
     * onCreate.
     */
    sealed class NavigationFlow(
        val route: String,
    ) {

        data object CongratulationScreen : NavigationFlow("CONGRATULATION_SCREEN")

        data object IntroductoryOfferFlow : NavigationFlow("INTRODUCTORY_OFFER_FLOW")
    }

    companion object {

        private const val BUNDLE_KEY_FOR_INTRODUCTORY_OFFER_GRANTED = "introductory_offer_granted"

        private const val ACTIVITY_DESTROY_LISTENER = "ACTIVITY_DESTROY_LISTENER"

        /**
         * Nothing happens when startFlowCondition returns false; otherwise onActivityStarted runs
         * before the launch, and onActivityDestroyed later runs from the launched activity's
         * onDestroy once it is finishing.
         */
        fun start(
            context: Context,
            flow: NavigationFlow,
            startFlowCondition: () -> Boolean,
            onActivityStarted: () -> Unit,
            onActivityDestroyed: () -> Unit,
        ) {
            val isAllowed = startFlowCondition()
            if (isAllowed) {
                onActivityStarted()

                val intent = Intent(context, NavigationPopUpWhenLargeFinishHandlerActivity::class.java).apply {
                    action = flow.route
                    putExtra(
                        ACTIVITY_DESTROY_LISTENER,
                        ActivityDestroyActionListener(onActivityDestroyed),
                    )
                }
                context.startActivity(intent)
            }
        }

        /**
         * Carries the destroy callback through the intent: writeToParcel writes the lambda as a
         * Serializable, and Creator reads it back and casts it to the function type.
         */
        private class ActivityDestroyActionListener(val destroyAction: () -> Unit) : Parcelable {

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeSerializable(destroyAction as Serializable)
            }

            class Creator : Parcelable.Creator<ActivityDestroyActionListener> {

                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(parcel: Parcel): ActivityDestroyActionListener {
                    return ActivityDestroyActionListener(
                        destroyAction = parcel.readSerializable() as () -> Unit,
                    )
                }

                override fun newArray(size: Int): Array<ActivityDestroyActionListener?> {
                    return arrayOfNulls(size)
                }
            }

            companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<ActivityDestroyActionListener> = Creator()
            }
        }
    }
}
