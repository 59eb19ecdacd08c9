package repository

import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.TagApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The host tags in the local database; changes are saved for the next sync through the API
 * adapters.
 */
class TagRepository(
    private val tagHostDBAdapter: TagHostDBAdapter,
    private val tagDBAdapter: TagDBAdapter,
    private val tagHostApiAdapter: TagHostApiAdapter,
    private val tagApiAdapter: TagApiAdapter,
) {

    /** Every tag not deleted, by title. */
    suspend fun getAllTags(): List<TagDBModel> = withContext(Dispatchers.IO) {
        tagDBAdapter.itemListWhichNotDeleted.sortedBy { it.title.orEmpty().lowercase() }
    }

    suspend fun createTag(title: String): TagDBModel = withContext(Dispatchers.IO) {
        val tag = TagDBModel(title)
        tag.idInDatabase = tagApiAdapter.postItem(tag)
        tag
    }

    suspend fun updateTag(tag: TagDBModel) = withContext(Dispatchers.IO) {
        tagApiAdapter.putItem(tag)
    }

    /** Removes the tag, and with it the tag's links to hosts (the tags screen's swipe). */
    suspend fun addTagToHost(tag: TagDBModel) = withContext(Dispatchers.IO) {
        tagHostDBAdapter.itemListWhichNotDeleted
            .filter { it.tagId == tag.idInDatabase }
            .forEach { tagHostApiAdapter.deleteItem(it) }
        tagApiAdapter.deleteItem(tag)
    }
}
