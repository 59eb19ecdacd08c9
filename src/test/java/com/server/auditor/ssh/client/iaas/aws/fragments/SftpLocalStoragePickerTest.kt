/*
 * Checks that the local storage picker hides its folder list when the only remembered folder
 * points at a document tree that no longer exists. It also checks that clicking the local host row
 * sets the activity result to code 1000, with a Host under the selected_local_host extra. The
 * picker is added to a bare FragmentActivity, and the main looper is drained after each step so
 * its posted work runs before the assertions.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.models.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SftpLocalStoragePickerTest {

    @Test
    fun offersOnlyFoldersStillThereAndReturnsThePickedLocalHost() {
        // A remembered folder whose document tree is gone is not offered again.
        AppStorage.getInstance().insensitiveKeyValueRepository.edit()
            .putString("last_local_dir_uri", "content://gone.provider/tree/primary%3AOld").apply()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SftpLocalStoragePicker()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // root_container being GONE is how the test sees that the gone folder is not offered.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.root_container)!!.visibility)

        activity.findViewById<View>(R.id.it_local_host)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // 1000 is compared as the raw result code the picker sets; the Host is then read from the
        // result intent and its host and alias fields are checked.
        assertEquals(1000, shadowOf(activity).resultCode)
        val host = shadowOf(activity).resultIntent.getParcelableExtra<Host>("selected_local_host")!!
        assertEquals("local", host.host)
        assertEquals("Nimbus Local", host.alias)
    }
}
