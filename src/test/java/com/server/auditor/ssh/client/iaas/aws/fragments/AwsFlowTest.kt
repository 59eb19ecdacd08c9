/*
 * Robolectric tests of the AWS flow: entering credentials, picking a region, listing S3 buckets
 * and returning the chosen bucket, run against a local S3Server. openCredentialsScreen points
 * S3Endpoint.SETTING at that server and hosts the aws_flow navigation graph in a bare
 * AppCompatActivity. The shared activity and host fields are set there, so it must run before the
 * lookups on host.navController. idleUntil keeps idling the main looper until a condition holds or
 * 10 s pass, and submit fills the two key fields and presses submit. One test uses
 * RegionViewModelDialog on its own activity, apart from the graph.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.regions.RegionUtils
import com.google.android.material.textfield.TextInputLayout
import aws.ui.RegionViewModelDialog
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.HostBucketWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import s3server.S3Server
import sftp.S3Endpoint

@RunWith(RobolectricTestRunner::class)
class AwsFlowTest {

    /**
     * The server knows one access key and secret with two buckets, alpha and beta, which the tests
     * list and pick from.
     */
    private val s3 = S3Server().apply {
        start(0)
        addAccount("AKIDEXAMPLE", "s3cret")
        addBucket("AKIDEXAMPLE", "alpha")
        addBucket("AKIDEXAMPLE", "beta")
    }

    @After
    fun stop() = s3.stop()

    private lateinit var activity: AppCompatActivity
    private lateinit var host: NavHostFragment

    private fun openCredentialsScreen(): View {
        // Writing the endpoint before the graph is created means the flow talks to the local
        // server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString(S3Endpoint.SETTING, s3.endpoint()).commit()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The navigation graph runs in a plain activity, and primaryNavigationFragment is its
        // current screen.
        host = NavHostFragment.create(R.navigation.aws_flow)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // A condition that is always true idles the looper once, enough for the start destination
        // to create its view.
        idleUntil { true }
        return host.childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    /**
     * do-while checks at least once; on timeout it returns without failing, so callers assert
     * afterwards.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun submit(view: View, accessKey: String, secret: String) {
        view.findViewById<TextView>(R.id.access_key_input)!!.text = accessKey
        view.findViewById<TextView>(R.id.secret_token_input)!!.text = secret
        view.findViewById<View>(R.id.submit_button)!!.performClick()
    }

    /**
     * Returns the TextInputLayout's error text, or null when no error is shown.
     */
    private fun error(view: View, id: Int) = view.findViewById<TextInputLayout>(id)!!.error?.toString()

    @Test
    fun connectsWithAPickedRegionListsTheBucketsAndReturnsTheChosenOne() {
        val form = openCredentialsScreen()
        // The continue button opens the region picker dialog.
        form.findViewById<View>(R.id.continue_button)!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        // The click position is the region's index in RegionUtils.getRegions(), so the dialog is
        // expected to list regions in that order.
        val regions = RegionUtils.getRegions().map { it.name }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let {
            it.performItemClick(it, regions.indexOf("eu-west-1"), 0)
        }
        idleUntil { form.findViewById<TextView>(R.id.region_text)!!.text.toString() == "eu-west-1" }

        submit(form, "AKIDEXAMPLE", "s3cret")
        idleUntil { host.navController.currentDestination?.id == R.id.awsBucketsListScreen }
        assertEquals(R.id.awsBucketsListScreen, host.navController.currentDestination?.id)

        val recycler = host.childFragmentManager.primaryNavigationFragment!!.requireView()
            .findViewById<RecyclerView>(R.id.buckets_recycler_view)!!
        // Exact 800 by 1200 measure and layout make the RecyclerView create its rows, so
        // childCount counts the bound rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 800, 1200)
        val rows = (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.header_text)!!.text.toString() }
        assertEquals(listOf("alpha", "beta"), rows)

        // Child 1 is the beta row.
        recycler.getChildAt(1).performClick()
        idleUntil { activity.isFinishing }
        // The flow finishes the activity with result code 1002 and the picked bucket under
        // "selected_aws_host".
        assertEquals(1002, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableExtra<HostBucketWrapper>("selected_aws_host")!!
        assertEquals("beta", picked.s3Connection.bucket.name)
        assertEquals("eu-west-1", picked.s3Connection.regionName)
    }

    @Test
    fun blankKeysAreRequiredAndAWrongSecretFlagsBothKeys() {
        val form = openCredentialsScreen()
        // An empty access key and a secret of one space both get "Required field", so a blank-only
        // secret counts as missing.
        submit(form, "", " ")
        idleUntil { error(form, R.id.access_key_input_layout) != null }
        assertEquals("Required field", error(form, R.id.access_key_input_layout))
        assertEquals("Required field", error(form, R.id.secret_token_input_layout))

        // A wrong secret flags both fields, and the loading layout is hidden again while the flow
        // stays on the credentials screen.
        submit(form, "AKIDEXAMPLE", "wrong")
        idleUntil { error(form, R.id.access_key_input_layout) == "The access key is invalid" }
        assertEquals("The access key is invalid", error(form, R.id.access_key_input_layout))
        assertEquals("The secret token is invalid", error(form, R.id.secret_token_input_layout))
        assertEquals(View.GONE, form.findViewById<View>(R.id.loading_layout)!!.visibility)
        assertTrue(host.navController.currentDestination?.id == R.id.awsEnterCredentialsScreen)
    }

    @Test
    fun importFormRegionDialogSetsTheActivitysRegion() {
        // A separate activity is used, so the region dialog runs without the navigation graph.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        RegionViewModelDialog(activity).show()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val regions = RegionUtils.getRegions().map { it.name }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let {
            it.performItemClick(it, regions.indexOf("ap-south-1"), 0)
        }
        // ViewModelProvider(activity) returns the activity-scoped AwsCredentialsViewModel, whose
        // regionLiveData the dialog set to the picked region.
        assertEquals("ap-south-1", ViewModelProvider(activity)[AwsCredentialsViewModel::class.java].regionLiveData.value)
    }
}
