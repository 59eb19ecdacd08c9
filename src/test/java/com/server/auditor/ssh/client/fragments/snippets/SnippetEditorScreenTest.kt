/*
 * Exercises the snippet editor fragment hosted in a plain AppCompatActivity under Robolectric. It
 * covers the required-script check, inserting a variable, deleting a variable bubble, and editing
 * and saving a stored snippet. Each test adds the screen over the activity's content with a back
 * stack entry and then drives its view binding directly. Loading and saving finish off the main
 * thread, so tests poll until the stored rows or the views show the result. A variable appears in
 * the script text as "<name>", and a parsed script structure is stored alongside the text.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.os.Looper
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptInteractor
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure
import com.server.auditor.ssh.client.models.snippet.SnippetScriptType
import databinding.SnippetEditorBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SnippetEditorScreenTest {

    /**
     * JUnit creates a new instance of the class for each test method, so each test gets its own
     * activity built through setup().
     */
    private val container = ServiceContainer.getInstance()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Runs only the tasks already posted to the main looper; it does not wait for background work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Loading and saving read the snippet's hosts on the IO dispatcher: runs the main looper until [done]. */
    private fun awaitMain(done: () -> Boolean) {
        // Unlike an assertion helper, this returns silently on timeout, so each caller's own
        // assertions report the failure.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
    }

    /** Opens the editor over a base entry of the back stack, as the drawer shows its screens. */
    private fun open(screen: SnippetEditorScreen): SnippetEditorBinding {
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, screen).addToBackStack(null).commit()
        // commit() only schedules the transaction, so idling runs it and the view exists before
        // bind.
        idle()
        return SnippetEditorBinding.bind(screen.requireView())
    }

    private fun stored(): List<SnippetDBModel> = container.snippetDBAdapter.getItemListWhichNotDeleted()

    @Test
    fun newSnippetNeedsAScriptAndIsStoredWithItsVariables() {
        val binding = open(SnippetEditorScreen.newInstance(null, null, null, true, false))
        // Saving with an empty script must be refused: the script field shows the required_field
        // error and nothing is stored.
        binding.createBar.saveButton.performClick()
        idle()
        assertEquals(activity.getString(R.string.required_field), binding.expressionInputLayout.error)
        assertEquals(emptyList<SnippetDBModel>(), stored())

        binding.titleEditText.setText("list")
        binding.expressionEditText.setText("ls ")
        // The cursor sits at 3, the end of "ls ", so the variable is inserted after the space.
        binding.expressionEditText.setSelection(3)
        binding.variablesBar.addSnippetVariableButton.performClick()
        binding.variablesBar.variableNameEditText.setText("dir")
        // The done action on the name field commits "dir" into the script, where it appears as
        // "<dir>".
        binding.variablesBar.variableNameEditText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        binding.createBar.saveButton.performClick()
        // The row is written in the background, so this waits until a stored snippet shows up.
        awaitMain { stored().isNotEmpty() }

        // single() also fails if more than one snippet was stored.
        val snippet = stored().single()
        assertEquals("list", snippet.title)
        assertEquals("ls <dir>", snippet.expression)
        // The structure splits the script into the TEXT part "ls " and the VARIABLE part "dir",
        // with the variable named without its angle brackets.
        assertEquals(
            listOf(SnippetScriptStructure(SnippetScriptType.TEXT, "ls "), SnippetScriptStructure(SnippetScriptType.VARIABLE, "dir")),
            SnippetScriptInteractor(TermiusStorage.getInstance()).parseScriptStructure(snippet.scriptStructure)
        )
    }

    @Test
    fun aBackspaceInsideAVariableRemovesTheWholeBubble() {
        val binding = open(SnippetEditorScreen.newInstance(null, null, null, true, false))
        binding.expressionEditText.setText("ls ")
        binding.expressionEditText.setSelection(3)
        binding.variablesBar.addSnippetVariableButton.performClick()
        binding.variablesBar.variableNameEditText.setText("dir")
        binding.variablesBar.variableNameEditText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // This is the live Editable, so deleting from it triggers the editor's text watchers.
        val text = binding.expressionEditText.text!!
        assertEquals("ls <dir>", text.toString())

        // One backspace over the bubble's last character leaves "ls <dir": the watcher deletes the rest of the bubble.
        text.delete(text.length - 1, text.length)
        // Lets any change the watcher posted run before the text is checked.
        idle()

        // All five characters of "<dir>" must be gone: "ls <dir>" with the bubble removed is "ls
        // ".
        assertEquals("ls ", binding.expressionEditText.text.toString())
    }

    @Test
    fun editedSnippetIsSavedFromTheMenuAndTheEditorCloses() {
        // postItem stores the snippet and returns its local id, which is used to read the same row
        // back after saving.
        val id = container.snippetApiAdapter.postItem(SnippetDBModel("list", "ls", true))
        // The editor is given the snippet as it was read from the database.
        val screen = SnippetEditorScreen.newInstance(container.snippetDBAdapter.getItemByLocalId(id), null, null, false, false)
        val binding = open(screen)
        // The box is set from the stored snippet only after its hosts are read, the end of the load.
        awaitMain { binding.closeAfterRunCheckbox.isChecked }
        assertEquals("list", binding.titleEditText.text.toString())

        binding.expressionEditText.setText("ls -la")
        binding.closeAfterRunCheckbox.isChecked = false
        // The save item belongs to the screen's options menu; the assertion fails if the click is
        // not handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save))
        // Saving also closes the editor, so waiting for the fragment to be removed covers both
        // steps.
        awaitMain { !screen.isAdded }

        val snippet = container.snippetDBAdapter.getItemByLocalId(id)
        assertEquals("ls -la", snippet.expression)
        assertFalse(snippet.closeAfterRunDefault)
        // The edit updates the existing row instead of adding a new one, so exactly one snippet
        // remains.
        assertEquals(1, stored().size)
        assertTrue(!screen.isAdded)
    }
}
