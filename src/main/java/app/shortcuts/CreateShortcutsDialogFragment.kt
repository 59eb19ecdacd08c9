/*
 * Lets the user build a group of four shortcut keys and stores it as a new entry through the
 * shortcuts adapter. Taps in the key grid go from KeysRecyclerAdapter into addCommand, which
 * appends to selectedCommands and draws the key into the next of four edit slots; backspace clears
 * the last filled slot. selectedCommands, editKeys and the binding are shared by these handlers,
 * and the Save button's alpha follows whether all four slots hold non-empty commands.
 * onViewCreated must run before any handler, since it sets up the view model, the key adapter, the
 * slots and the grid controller that onDestroyView detaches.
 */
package app.shortcuts

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel
import com.server.auditor.ssh.client.fragments.shortcuts.CreateShortcutsViewModel
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyboardViewUtils

import app.databinding.ShortcutsFragmentBinding
import app.di.ServiceContainer
import app.navigation.ResponsiveGridController

class CreateShortcutsDialogFragment : DialogFragment() {

    /**
     * Last duplicate warning; kept so the next tap can cancel it before showing another.
     */
    private var toast: Toast? = null
    /**
     * Set in onCreateView; getBinding throws while it is still null.
     */
    private var binding: ShortcutsFragmentBinding? = null
    private val shortcutsTrainDBAdapter: ShortcutsTrainDBAdapter =
        ServiceContainer.getInstance().shortcutsTrainDBAdapter
    private lateinit var createShortcutsViewModel: CreateShortcutsViewModel
    private lateinit var gridLayoutManagerComponent: ResponsiveGridController
    private lateinit var keysRecyclerAdapter: KeysRecyclerAdapter
    /**
     * Commands chosen so far, in slot order: entry i is drawn in editKeys[i], and addCommand never
     * lets it grow past four.
     */
    private val selectedCommands = ArrayList<String>(4)
    /**
     * The four slot views, filled in onViewCreated from editKey1 to editKey4.
     */
    private lateinit var editKeys: Array<KeyTextView>

    /**
     * When the isTablet resource is true the dialog is dismissed; otherwise the parent fragment
     * manager's back stack is popped.
     */
    private fun closeDialog() {
        if (resources.getBoolean(R.bool.isTablet)) {
            dismiss()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * True only with exactly four entries and none empty; three commands, or four with one empty
     * string, both give false.
     */
    private fun isGroupComplete(): Boolean {
        if (selectedCommands.size != 4) return false

        selectedCommands.forEach { item ->
            if (TextUtils.isEmpty(item)) {
                return false
            }
        }

        return true
    }

    private fun getBinding(): ShortcutsFragmentBinding {
        return binding ?: throw IllegalStateException()
    }

    /**
     * The adapter's callback routes each tapped key into addCommand; items are loaded here and
     * reloaded in onResume.
     */
    private fun setupKeysList() {
        keysRecyclerAdapter = KeysRecyclerAdapter { command -> addCommand(command) }
        keysRecyclerAdapter.populateItems()
        val recyclerView = getBinding().keysRecyclerView
        recyclerView.adapter = keysRecyclerAdapter
    }

    /**
     * A new command goes into the slot for its new position: with two chosen, the third is added
     * and drawn in editKeys[2] with index 3. A fifth distinct command is ignored, and a repeated
     * one only shows a toast; the save button state is refreshed in every case.
     */
    private fun addCommand(command: String) {
        toast?.cancel()
        if (!selectedCommands.contains(command)) {
            if (selectedCommands.size < 4) {
                selectedCommands.add(command)
                KeyboardViewUtils.resetKeyView(editKeys[selectedCommands.size - 1])
                KeyboardViewUtils.bindKey(
                    "Non Terminal Light",
                    editKeys[selectedCommands.size - 1],
                    command,
                    selectedCommands.size
                )
            }
        } else {
            toast = Toast.makeText(getActivity(), R.string.shortcut_already_in_group, Toast.LENGTH_SHORT)
            toast?.show()
        }
        updateSaveButtonState()
    }

    /**
     * The top slot is cleared by binding it to an empty command before the entry is removed, so
     * the slot index is taken while the size still counts it; with nothing chosen nothing happens.
     */
    private fun removeLastCommand(view: View) {
        if (selectedCommands.size > 0) {
            KeyboardViewUtils.resetKeyView(editKeys[selectedCommands.size - 1])
            KeyboardViewUtils.bindKey(
                "Non Terminal Light",
                editKeys[selectedCommands.size - 1], "", selectedCommands.size
            )
            selectedCommands.removeAt(selectedCommands.size - 1)
            updateSaveButtonState()
        }
    }

    private fun onCancelClick(view: View) {
        closeDialog()
    }

    /**
     * An incomplete group is not saved; the dialog stays open and a toast explains why.
     */
    private fun onSaveClick(view: View) {
        if (saveShortcutGroup()) {
            closeDialog()
        } else {
            Toast.makeText(
                getContext(),
                R.string.shortcuts_edit_empty_error_toast,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun saveShortcutGroup(): Boolean {
        if (!isGroupComplete()) {
            return false
        }

        // The order value is minOrder minus 100, so a minOrder of 0.0 gives -100.0.
        val shortcutsTrainDBModel = ShortcutsTrainDBModel(
            selectedCommands.toTypedArray(),
            shortcutsTrainDBAdapter.minOrder - 100.0
        )
        shortcutsTrainDBAdapter.add(shortcutsTrainDBModel)
        // Observers of the activity-scoped view model are told that a group was added.
        createShortcutsViewModel.shortcutsCreate.value = true
        return true
    }

    /**
     * Save stays clickable either way; half alpha only marks an incomplete group, and onSaveClick
     * does the real check.
     */
    private fun updateSaveButtonState() {
        if (!isGroupComplete()) {
            getBinding().saveButton.setAlpha(0.5f)
        } else {
            getBinding().saveButton.setAlpha(1.0f)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Drops the dialog title bar so only the inflated layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ShortcutsFragmentBinding.inflate(layoutInflater, container, false)
        val coordinatorLayout = getBinding().root
        // Fits system windows only when the isTablet resource is false.
        coordinatorLayout.setFitsSystemWindows(!resources.getBoolean(R.bool.isTablet))
        return coordinatorLayout
    }

    override fun onDestroyView() {
        gridLayoutManagerComponent.detach()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets the QA debug keys appear or vanish with the current
        // setting.
        keysRecyclerAdapter.populateItems()
        keysRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()

        // Window size and padding are set in onStart, once the dialog window exists: full screen
        // with a transparent background, inset by dimension-based padding on the decor view.
        dialog?.let {
            val window: Window? = it.window
            window?.let { window1 ->
                window1.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
                window1.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val dialogMargin =
                    resources.getDimension(R.dimen.create_shortcut_dialog_paddings).toInt()
                val dialogMarginTop =
                    resources.getDimension(R.dimen.create_shortcut_dialog_padding_top).toInt()
                window1.decorView.setPadding(
                    dialogMargin, dialogMarginTop,
                    dialogMargin, dialogMargin
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = getActivity()

        if (activity != null) {
            createShortcutsViewModel = ViewModelProvider(activity)[CreateShortcutsViewModel::class.java]
        }

        setupKeysList()

        editKeys = arrayOf(
            getBinding().editKey1, getBinding().editKey2,
            getBinding().editKey3, getBinding().editKey4
        )

        // Every slot starts in the Initial state before any command is chosen.
        editKeys.forEach { textView ->
            textView.setState(KeyTextView.State.Initial)
        }

        val backspaceTextView = view.findViewById<View>(R.id.key_backspace) as TextView
        KeyboardViewUtils.setKeyIcon(
            backspaceTextView,
            R.drawable.ic_backspace
        )

        backspaceTextView.setOnClickListener { removeLastCommand(it) }

        val cancelTextView = view.findViewById<View>(R.id.cancel)

        // findViewById returns null when the layout has no cancel view, so the listener is set
        // only when one is found.
        if (cancelTextView != null) {
            cancelTextView.setOnClickListener { onCancelClick(it) }
        }

        getBinding().saveButton.setOnClickListener { onSaveClick(it) }
        // Nothing is chosen yet, so the button starts at half alpha.
        updateSaveButtonState()

        gridLayoutManagerComponent = ResponsiveGridController()
        // Column count is derived from the key_column_width dimension; the controller is detached
        // again in onDestroyView.
        gridLayoutManagerComponent.attachWithColumnWidth(
            requireActivity(),
            getBinding().keysRecyclerView,
            requireActivity().getResources().getDimensionPixelSize(R.dimen.key_column_width)
        )
    }

    companion object
}
