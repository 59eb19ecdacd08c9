/*
 * Tests the onboarding screen that a locked feature opens. start(requester, 100) must launch it
 * for a result with request code 100. A signed-out user sees the feature title and the
 * create-account section; skip opens the end-of-trial screen with the try-premium reason. Register
 * opens the login screen's registration flow carrying the same code, and both actions finish the
 * onboarding.
 */
package com.server.auditor.ssh.client.onboarding

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.analytics.KeyActionsContract
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A locked editor section (100: snippets) opens the onboarding for its feature. */
    private fun openFromLockedSection(): OnboardingActivity {
        // A bare Activity is the caller, so the intent from start can be read from its shadow and
        // fed to a new OnboardingActivity.
        val requester = Robolectric.buildActivity(Activity::class.java).setup().get()
        OnboardingActivity.start(requester, 100)
        val intent = shadowOf(requester).nextStartedActivityForResult
        assertEquals(100, intent.requestCode)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent.intent).setup().get()
        idle()
        return activity
    }

    @Test
    fun signedOutUserSeesTheFeatureAndSkippingOffersTheTrial() {
        val activity = openFromLockedSection()

        assertEquals(activity.getString(R.string.onboarding_feature_snippets), activity.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.create_account_section_layout)!!.visibility)
        // While signed out, the upgrade section stays hidden and the create-account section shows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.upgrade_section_layout)!!.visibility)

        activity.findViewById<View>(R.id.skip_button)!!.performClick()
        val endOfTrial = shadowOf(activity).nextStartedActivity
        assertEquals(EndOfTrialActivity::class.java.name, endOfTrial.component!!.className)
        assertEquals(KeyActionsContract.EndOfTrialReason.TRY_PREMIUM_SCREEN, endOfTrial.getSerializableExtra("end_of_trial_request_reason"))
        // The onboarding reports RESULT_OK to its caller even when skipped.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registeringOpensTheSignUpFlowForTheFeature() {
        val activity = openFromLockedSection()

        activity.findViewById<View>(R.id.register_button)!!.performClick()
        val login = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("registrationFlowAction", login.action)
        // The feature code 100 is passed on as choose_option; the default 0 makes a missing extra
        // fail.
        assertEquals(100, login.getIntExtra("choose_option", 0))
        assertTrue(activity.isFinishing)
    }
}
