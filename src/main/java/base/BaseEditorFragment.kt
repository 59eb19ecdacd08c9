package base

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.server.auditor.ssh.client.R

/**
 * Base of the editor forms: it titles the host activity, adds the Save item to its menu and sets
 * the form's text watchers once the view exists.
 */
abstract class BaseEditorFragment : Fragment() {

    abstract fun getTitleResId(): Int

    abstract fun isContentEmpty(): Boolean

    abstract fun setupTextWatchers()

    abstract fun onSaveClick()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(getTitleResId())
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.editor_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId != R.id.save) return false
                onSaveClick()
                return true
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
        setupTextWatchers()
    }
}
