/*
 * Hosts the variable editor in a Robolectric activity and checks saving and editing. One test
 * saves with only a name, expects the required-field error and no callback, then fills the value
 * and expects the listener to get the name upper-cased. The other opens the editor with a
 * one-entry JSON object and expects both fields filled and the edit title shown.
 */
package variable.ui

import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreateVariableFragmentTest {

    /**
     * Collects every pair the fragment hands back, in order; a new list is made for each test.
     */
    private val created = mutableListOf<Pair<String, String>>()

    private fun show(fragment: CreateVariableFragment): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment.setCreateVariableListener { created += it }
        // commitNow attaches the fragment at once, and the looper idle then runs the pending work
        // so its view and menu exist.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun CreateVariableFragment.field(id: Int) = requireView().findViewById<EditText>(id)!!

    @Test
    fun savingNeedsBothFieldsAndHandsTheVariableBack() {
        val fragment = CreateVariableFragment.newInstance(null)
        val activity = show(fragment)
        fragment.field(R.id.variable_name).setText("path")

        // The activity shadow dispatches the save menu item just as a tap would.
        shadowOf(activity).clickMenuItem(R.id.save)
        shadowOf(Looper.getMainLooper()).idle()
        val valueLayout = fragment.requireView().findViewById<TextInputLayout>(R.id.value_layout)!!
        assertEquals(activity.getString(R.string.required_field), valueLayout.error)
        assertEquals(emptyList<Pair<String, String>>(), created)

        fragment.field(R.id.variable_value).setText("/usr/bin")
        shadowOf(Looper.getMainLooper()).idle()
        // After typing and idling, the error is cleared without saving again.
        assertNull(valueLayout.error)
        shadowOf(activity).clickMenuItem(R.id.save)
        shadowOf(Looper.getMainLooper()).idle()
        // The name typed as "path" comes back upper-cased as "PATH".
        assertEquals(listOf("PATH" to "/usr/bin"), created)
    }

    @Test
    fun anEditedVariableOpensWithItsNameAndValue() {
        // The fragment takes the variable as a one-entry JSON object whose key fills the name and
        // whose value fills the value.
        val fragment = CreateVariableFragment.newInstance("""{"LANG":"C.UTF-8"}""")
        show(fragment)
        assertEquals("LANG", fragment.field(R.id.variable_name).text.toString())
        assertEquals("C.UTF-8", fragment.field(R.id.variable_value).text.toString())
        assertEquals(R.string.edit_variable, fragment.getTitleResId())
    }
}
