/*
 * Maps the two swipe actions on the tag list to presenter calls for the swiped row's tag; a
 * missing adapter or out-of-range position passes null instead.
 */
package app.terminal.colorscheme

import lists.SwipeActions

class TagsItemTouchListener(private val fragment: TagsManagerFragment) : SwipeActions() {

    override fun onPrimaryAction(position: Int) {
        val tagDBModel = fragment.adapter?.getItems().orEmpty().getOrNull(position)
        fragment.presenter.addTagToHost(tagDBModel, position)
    }

    override fun onSecondaryAction(position: Int) {
        val tagDBModel = fragment.adapter?.getItems().orEmpty().getOrNull(position)
        fragment.presenter.validateAndShowTag(tagDBModel)
    }
}
