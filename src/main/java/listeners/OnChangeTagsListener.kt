package listeners

import com.server.auditor.ssh.client.database.models.TagDBModel

/** Told what the tags screen changed: the picked tags, and tags renamed or removed. */
interface OnChangeTagsListener {

    fun onTagSelectionChanged(tag: TagDBModel, isSelected: Boolean)

    fun onTagChanged(tag: TagDBModel)

    fun onTagRemoved(tag: TagDBModel)
}
