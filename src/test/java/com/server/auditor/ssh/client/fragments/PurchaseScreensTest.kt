/*
 * Shows one purchase or trial screen at a time in a bare activity, with a NavHostController whose
 * "fragment" and "dialog" navigators are replaced by recording ones. A screen's navigate call then
 * only changes currentDestination and shows no other screen. flowEndsAt starts the graph at the
 * screen's destination, attaches the controller to the screen's view, adds the screen, idles, and
 * returns the destination it ended on. Most tests only compare that id; the last one also reads
 * and clicks the screen's own views.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.Navigation
import androidx.navigation.Navigator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.fragments.premium.trial.ProTrialExtensionRequest
import com.server.auditor.ssh.client.fragments.premium.trial.ProTrialSuccessfullyExtended
import navigation.ProcessingPurchaseArgs
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.util.Calendar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseScreensTest {

    /** Records where the flow goes instead of showing the next screen. */
    @Navigator.Name("fragment")
    class RecordingNavigator : Navigator<NavDestination>() {
        /**
         * Navigate is not overridden, so the base Navigator handles navigate calls and no fragment
         * or dialog is created for the destination.
         */
        override fun createDestination() = NavDestination(this)
    }

    @Navigator.Name("dialog")
    class RecordingDialogNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
    }

    private fun flowEndsAt(screen: Fragment, startDestination: Int, graph: Int = R.navigation.purchase_flow): Int? {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val navController = NavHostController(activity).apply {
            setViewModelStore(activity.viewModelStore)
            // A navigator added under a name replaces the one already registered under that name,
            // so these two take over fragment and dialog destinations.
            navigatorProvider.addNavigator(RecordingNavigator())
            navigatorProvider.addNavigator(RecordingDialogNavigator())
            // The view-model store has to be set before the graph, or setGraph fails. The screen's
            // own arguments become the start destination's arguments.
            setGraph(navInflater.inflate(graph).apply { setStartDestination(startDestination) }, screen.arguments)
        }
        // The observer is registered before the screen is added. When the view exists, it attaches
        // this controller to the view, so the screen's lookups from its view find this controller
        // and not a host.
        screen.viewLifecycleOwnerLiveData.observeForever { owner ->
            if (owner != null) Navigation.setViewNavController(screen.requireView(), navController)
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return navController.currentDestination?.id
    }

    @Test
    fun restoringWithNothingBoughtEndsOnTheOopsScreen() {
        assertEquals(R.id.endOfTrialOopsScreen, flowEndsAt(RestoringPurchaseScreen(), R.id.restoringPurchaseScreen))
    }

    @Test
    fun purchaseTheServerDidNotTakeEndsOnTheOopsScreen() {
        val purchase = AcknowledgeSubscriptionInfo("pro_monthly", "token", System.currentTimeMillis())
        // The purchase is passed under the argument key the processing screen reads. The server
        // has no such purchase, so processing ends on the oops screen.
        val screen = ProcessingPurchaseScreen().apply { arguments = android.os.Bundle().apply { putParcelable("purchasedSubscriptionInfo", purchase) } }

        assertEquals(R.id.endOfTrialOopsScreen, flowEndsAt(screen, R.id.processingPurchaseScreen))
    }

    @Test
    fun trialExtensionTheServerCouldNotBeAskedForEndsOnTheOopsScreen() {
        // This test uses the trial-extension graph, since its screens are not part of
        // purchase_flow.
        val end = flowEndsAt(ProTrialExtensionRequest(), R.id.proTrialExtensionRequest, R.navigation.pro_trial_extension_flow)

        assertEquals(R.id.endOfTrialOopsScreen, end)
    }

    @Test
    fun extendedTrialShowsItsEndDateAndContinueCloses() {
        val date = Calendar.getInstance().apply { set(2030, Calendar.MARCH, 5) }
        val screen = ProTrialSuccessfullyExtended().apply { arguments = android.os.Bundle().apply { putSerializable("extendedUntilDate", date) } }
        flowEndsAt(screen, R.id.proTrialSuccessfullyExtended, R.navigation.pro_trial_extension_flow)

        // The text is checked with a regex that allows letters after the day number, so an ordinal
        // day format passes too.
        assertTrue(screen.requireView().findViewById<TextView>(R.id.extendedDateText)!!.text.contains(Regex("March 5\\w*, 2030")))
        screen.requireView().findViewById<android.view.View>(R.id.continueButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Continue finishes the hosting activity and does not navigate.
        assertTrue(screen.requireActivity().isFinishing)
    }
}
