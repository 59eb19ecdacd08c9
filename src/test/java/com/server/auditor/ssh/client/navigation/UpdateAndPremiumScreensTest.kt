/*
 * Checks two standalone screens, each built directly with Robolectric. With ServiceLocator's
 * update flag set, UpdateInfoActivity shows the update message, stays open on back and finishes
 * only when dismiss is tapped. With no account signed in, the premium features list shows the
 * create-account section and four features, and its button starts LoginActivity with the
 * registration action.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceLocator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateAndPremiumScreensTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun updateScreenTellsOfTheNewVersionAndLeavesOnlyByDismiss() {
        // The flag is set before the activity is built so the first render shows the update
        // message.
        ServiceLocator.appSettingsStore.isUpdateAvailable = true
        val activity = Robolectric.buildActivity(UpdateInfoActivity::class.java).setup().get()
        idle()

        assertEquals(activity.getString(R.string.update_info_update_available), activity.findViewById<TextView>(R.id.update_message)!!.text.toString())
        // Back is sent directly and must leave the activity open, so dismiss_button is the only
        // way out.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.dismiss_button)!!.performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signedOutUserSeesTheFeaturesAndIsOfferedAnAccount() {
        val activity = Robolectric.buildActivity(TermiusPremiumFeaturesListActivity::class.java).setup().get()
        idle()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.create_account_section_layout)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.upgrade_section_layout)!!.visibility)
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.features_list)!!.adapter!!.itemCount)

        activity.findViewById<View>(R.id.create_account_button)!!.performClick()
        // nextStartedActivityForResult shows the login screen is started for a result, with
        // registrationFlowAction as its action.
        val login = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("registrationFlowAction", login.action)
    }
}
