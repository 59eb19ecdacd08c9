/*
 * Checks that QuickConnectFragment enables Connect only when the typed text names a host. The
 * fragment is added to a bare AppCompatActivity and each string is typed in turn. The button state
 * is read straight after setText, so it must update synchronously on the text change.
 */
package app.quickconnect2

import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickConnectFragmentTest {

    @Test
    fun connectIsOfferedOnlyForTextThatNamesAHost() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = QuickConnectFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val input = fragment.requireView().findViewById<EditText>(R.id.quick_connect_edit_text)!!
        val connect = fragment.requireView().findViewById<Button>(R.id.buttonConnect)!!

        // associateWith keeps insertion order, so the values line up with the expected list. Each
        // key is distinct, so no entry is lost. For example, "23x" is not a number and "-l root"
        // names no host, so both leave Connect disabled.
        val answers = listOf(
            "ssh root@host.example -p 2222",
            "mosh user@host.example",
            "host.example",
            "telnet -l root host.example 2323",
            "telnet host.example 23x",
            "telnet -l root",
            "ssh ",
            "",
        ).associateWith { text ->
            input.setText(text)
            connect.isEnabled
        }

        assertEquals(listOf(true, true, true, true, false, false, false, false), answers.values.toList())
    }
}
