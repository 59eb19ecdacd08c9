/*
 * Gives Moxy a new TagsManagerViewState, which forwards each TagsManagerView call as a lambda
 * tagged with the method's name. Only onAddTagClick and showTags go through state; every other
 * command, updateTags and setProgressVisible included, goes through once.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.TagsManagerView
import com.server.auditor.ssh.client.database.models.TagDBModel
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `TagsManagerScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TagsManagerViewState()
}

class TagsManagerViewState : CommandViewState<TagsManagerView>(), TagsManagerView {
    override fun onAddTagClick() = state("onAddTagClick") { it.onAddTagClick() }
    override fun showTags(tagList: List<TagDBModel>) = state("showTags") { it.showTags(tagList) }
    /**
     * showTags goes through state and updateTags through once, although both hand a whole tag list
     * to the view.
     */
    override fun updateTags(newTags: List<TagDBModel>) = once("updateTags") { it.updateTags(newTags) }
    override fun showCreateTagDialog() = once("showCreateTagDialog") { it.showCreateTagDialog() }
    override fun showEditTagDialog(tagDBModel: TagDBModel) = once("showEditTagDialog") { it.showEditTagDialog(tagDBModel) }
    override fun dismissEditDialog() = once("dismissEditDialog") { it.dismissEditDialog() }
    override fun showNameError(messageRes: Int) = once("showNameError") { it.showNameError(messageRes) }
    override fun onTagEdited(editedTag: TagDBModel) = once("onTagEdited") { it.onTagEdited(editedTag) }
    /**
     * The deleted tag and its list position travel together, so the view gets the position as it
     * was when the command was built.
     */
    override fun onTagDeleted(tagDBModel: TagDBModel, position: Int) =
        once("onTagDeleted") { it.onTagDeleted(tagDBModel, position) }
    override fun setProgressVisible(visible: Boolean) = once("setProgressVisible") { it.setProgressVisible(visible) }
    override fun showOwnerOnlyAlert() = once("showOwnerOnlyAlert") { it.showOwnerOnlyAlert() }
}
