/*
 * A screen that lists tags, preselects the ones handed in through setTagsListener, and lets the
 * user create or rename tags in a dialog or act on a row by swiping. The presenter drives it
 * through the TagsManagerView methods, each of which runs its UI work through
 * FragmentCoroutineLauncher. The adapter, the open dialog and its text field are shared state: the
 * dialog methods set them, and showNameError, dismissEditDialog and the swipe listener read them.
 * setTagsListener should run before the list is shown, and the view binding exists only between
 * onCreateView and onDestroyView.
 */
package app.terminal.colorscheme

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.TagsManagerView
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.presenters.TagsManagerScreenPresenter
import coroutines.FragmentCoroutineLauncher
import databinding.TagsManagerBinding
import app.dialogs.DialogBuilder
import listeners.OnChangeTagsListener
import lists.SwipeTouchCallback
import lists.TagsAdapter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.navigation.BottomAppBarFabController
import app.screens.ListLoadingHost

class TagsManagerFragment : MvpAppCompatFragment(), TagsManagerView, ListLoadingHost {
    internal val presenter by moxyPresenter { TagsManagerScreenPresenter() }

    private val progressHelper = BottomAppBarFabController()
    /**
     * Tags to preselect. setTagsListener replaces its contents wholesale, and showTags applies it
     * when it builds the adapter.
     */
    private val tags = arrayListOf<TagDBModel>()
    private var _binding: TagsManagerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * IllegalStateException.
     */
    private val binding: TagsManagerBinding
        get() = _binding ?: throw IllegalStateException()

    internal var adapter: TagsAdapter? = null
    /**
     * Assigned only when a dialog's OK button is clicked, so showNameError has no field to mark
     * before the first click.
     */
    private var tagEditText: TextInputEditText? = null
    private var tagsListener: OnChangeTagsListener? = null

    private var dialog: AlertDialog? = null

    /**
     * Call this before the presenter shows the list; otherwise the preselection in showTags finds
     * no tags to mark.
     */
    fun setTagsListener(onChangeTagsListener: OnChangeTagsListener, items: Collection<TagDBModel>) {
        tagsListener = onChangeTagsListener
        tags.clear()
        tags.addAll(items)
    }

    override fun showEditTagDialog(tagDBModel: TagDBModel) {
        FragmentCoroutineLauncher.launch(this) {
            setProgressVisible(false)

            val editTextView = createEditView(tagDBModel.title)
            dialog = buildEditDialog(editTextView, R.string.edit_tag)

            dialog?.apply {
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                show()
                // The OK listener is attached after show() because getButton returns no button
                // before then. Replacing the builder's null listener keeps the dialog open, so the
                // presenter can reject the name, and the dialog closes only through
                // dismissEditDialog.
                getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    tagEditText = editTextView.findViewById(R.id.editTextDialog)
                    // Null field text becomes an empty string, and surrounding spaces are trimmed
                    // before the presenter validates the name.
                    presenter.renameTag(
                        (tagEditText?.text)?.toString()?.trim() ?: "",
                        getCurrentTags(),
                        tagDBModel
                    )
                }
            }
        }
    }

    override fun dismissEditDialog() {
        FragmentCoroutineLauncher.launch(this) {
            // Clearing the field reference means later name errors no longer target the closed
            // dialog.
            tagEditText = null
            dialog?.dismiss()
        }
    }

    override fun showCreateTagDialog() {
        FragmentCoroutineLauncher.launch(this) {
            setProgressVisible(false)

            val editTextView = createEditView("")
            dialog = buildEditDialog(editTextView, R.string.create_new_tag)
            dialog?.apply {
                window?.run {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                }
                show()
                // Same button handling as the edit dialog, except there is no existing tag to
                // pass.
                getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    tagEditText = editTextView.findViewById(R.id.editTextDialog)
                    presenter.createTag(
                        (tagEditText?.text)?.toString()?.trim() ?: "",
                        getCurrentTags()
                    )
                }
            }
        }
    }

    override fun onAddTagClick() {
        FragmentCoroutineLauncher.launch(this) {
            // Binding to the activity lets the shared FAB trigger a tag sync while this screen is
            // active.
            progressHelper.bind(requireActivity())
            progressHelper.setFabClickListener { presenter.syncTags() }
            setProgressVisible(true)
        }
    }

    override fun onTagEdited(editedTag: TagDBModel) {
        FragmentCoroutineLauncher.launch(this) {
            // Redraws every row, because only the tag object is known here, not its position.
            adapter?.notifyDataSetChanged()
            tagsListener?.onTagChanged(editedTag)
        }
    }

    override fun onTagDeleted(tagDBModel: TagDBModel, position: Int) {
        FragmentCoroutineLauncher.launch(this) {
            adapter?.apply {
                // Removes by index, so position must still match the adapter list. Rows from that
                // index on are rebound, since their positions have each shifted down by one.
                getItems().removeAt(position)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, itemCount)
            }
            tagsListener?.onTagRemoved(tagDBModel)
        }
    }

    override fun getTitleRes(): Int = R.string.select_tags

    override fun showTags(tagList: List<TagDBModel>) {
        FragmentCoroutineLauncher.launch(this) {
            // Each call builds a new adapter over a copy of tagList, so later changes to tagList
            // do not reach the displayed list.
            adapter = TagsAdapter(tagList.toMutableList(), tagsListener)
            binding.recyclerView.layoutManager = LinearLayoutManager(activity)
            binding.recyclerView.adapter = adapter
            adapter?.let {
                bindSelectedTags(tags, it)
            }
            // One callback feeds both ItemTouchHelper and the decoration, so the drawn swipe
            // visuals follow the gestures the helper reports.
            val attachListener =
                SwipeTouchCallback(
                    TagsItemTouchListener(
                        this@TagsManagerFragment))
            ItemTouchHelper(attachListener).attachToRecyclerView(binding.recyclerView)
            binding.recyclerView.addItemDecoration(TagsItemDecoration(attachListener))
        }
    }

    override fun setProgressVisible(visible: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            // The condition negates visible: setProgressVisible(false) makes it return true, and
            // setProgressVisible(true) makes it return false.
            progressHelper.setFabVisibilityCondition { !visible }
        }
    }

    override fun updateTags(newTags: List<TagDBModel>) {
        FragmentCoroutineLauncher.launch(this) {
            adapter?.apply {
                setItems(newTags)
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The view returned by super is ignored; the binding's root becomes the fragment's view.
        _binding = TagsManagerBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts only once the view exists, because the view callbacks write to binding.
        presenter.loadTags()
    }

    override fun showNameError(messageRes: Int) {
        FragmentCoroutineLauncher.launchImmediate(this) {
            // Does nothing if no OK click has assigned tagEditText yet.
            tagEditText?.error = requireContext().getString(messageRes)
        }
    }

    override fun showOwnerOnlyAlert() {
        FragmentCoroutineLauncher.launch(this) {
            DialogBuilder(
                requireContext()
            ).setMessage(R.string.alert_edit_only_owner)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    private fun createEditView(tagTitle: String): View {
        val editTextView = View.inflate(context, R.layout.edit_text_dialog, null)
        // The !! operators throw if the inflated layout lacks either id.
        val editText = editTextView.findViewById<TextInputEditText>(R.id.editTextDialog)!!
        val inputLayout = editTextView.findViewById<TextInputLayout>(
            R.id.edit_text_dialog_input_layout
        )!!
        inputLayout.setHint(R.string.new_tag)
        editText.filters = createNameFilters()
        editText.setText(tagTitle)
        // Selecting the whole title lets the first keystroke replace it; for a new tag the text is
        // empty.
        editText.selectAll()
        return editTextView
    }

    private fun createNameFilters(): Array<InputFilter> {
        return arrayOf(
            InputFilter { source, start, end, _, _, _ ->
                filterTagCharacters(source, start, end)
            }
        )
    }

    // Rejects the whole input when it contains anything but letters or digits
    private fun filterTagCharacters(
        source: CharSequence,
        start: Int,
        end: Int
    ): CharSequence? {
        // Returning null keeps the inserted chunk as typed, while returning an empty string drops
        // all of it. For example, pasting ab-c inserts nothing, but typing a and then b passes
        // each character.
        for (index in start until end) {
            val character = source[index]
            if (!Character.isLetterOrDigit(character)) {
                return ""
            }
        }
        return null
    }

    /**
     * Returns an empty list while no adapter exists, so create and rename then validate against no
     * tags.
     */
    private fun getCurrentTags(): List<TagDBModel> = adapter?.getItems().orEmpty()

    private fun bindSelectedTags(
        tags: List<TagDBModel>,
        adapter: TagsAdapter
    ) {
        // Tags absent from the adapter give position -1 and are skipped; each tag that is found
        // has its row flagged as selected in place.
        tags
            .mapNotNull { tagDBModel ->
                adapter.getPosition(tagDBModel).takeIf { it != -1 }
            }
            .forEach { adapter.getItem(it).isSelected = true }
        // Asks the activity to rebuild its options menu after the selection changes, then redraws
        // every row.
        activity?.invalidateOptionsMenu()
        adapter.notifyDataSetChanged()
    }

    private fun buildEditDialog(
        editTextView: View,
        titleRes: Int
    ): AlertDialog {
        // Cancel restores the progress state that opening the dialog cleared, and
        // setCancelable(false) stops back presses and outside taps from closing the dialog.
        return DialogBuilder(requireContext()).setView(editTextView)
            .setTitle(titleRes)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel) { _, _ -> setProgressVisible(true) }
            .setCancelable(false)
            .create()
    }
}
