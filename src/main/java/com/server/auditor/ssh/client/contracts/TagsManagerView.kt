package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.database.models.TagDBModel
import moxy.MvpView

/** The host tags screen: the list, the create and rename dialogs and their errors. */
interface TagsManagerView : MvpView {

    /** Sets up the screen's add button. */
    fun onAddTagClick()

    fun showTags(tagList: List<TagDBModel>)

    fun updateTags(newTags: List<TagDBModel>)

    fun showCreateTagDialog()

    fun showEditTagDialog(tagDBModel: TagDBModel)

    fun dismissEditDialog()

    fun showNameError(messageRes: Int)

    fun onTagEdited(editedTag: TagDBModel)

    fun onTagDeleted(tagDBModel: TagDBModel, position: Int)

    fun setProgressVisible(visible: Boolean)

    /** The tag belongs to a vault whose key this user can't use. */
    fun showOwnerOnlyAlert()
}
