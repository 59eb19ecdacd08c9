/*
 * Runs a tag management screen. At construction it builds a tag repository from adapters held by
 * the shared service container. Each public method launches a coroutine in presenterScope, checks
 * its input, may call the repository or KeyPromptChecker, and then reports to the view state. The
 * tag lists come in from the view on every call and are not kept here. On first attach the
 * presenter calls the view's onAddTagClick.
 */
package com.server.auditor.ssh.client.presenters

import app.cache.BillingProvider
import app.di.ServiceContainer
import app.vault.ui.KeyPromptChecker
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.TagsManagerView
import com.server.auditor.ssh.client.database.models.TagDBModel
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import repository.TagRepository

class TagsManagerScreenPresenter : MvpPresenter<TagsManagerView>() {

    private val tagRepository: TagRepository

    /**
     * Built once from the BillingProvider instance; its shouldPromptForKey result gates both
     * addTagToHost and validateAndShowTag.
     */
    private val tagSyncInteractor = KeyPromptChecker(BillingProvider.getInstance())

    init {
        val serviceContainer = ServiceContainer.getInstance()
        // Wired once, at construction, to the database and API adapters for tags and tag-host
        // links taken from the service container.
        tagRepository = TagRepository(
            serviceContainer.tagHostDBAdapter,
            serviceContainer.tagDBAdapter,
            serviceContainer.tagHostApiAdapter,
            serviceContainer.tagApiAdapter,
        )
    }

    fun loadTags() {
        presenterScope.launch {
            val all = tagRepository.getAllTags()
            viewState.showTags(all)
        }
    }

    fun syncTags() {
        presenterScope.launch {
            viewState.showCreateTagDialog()
        }
    }

    fun addTagToHost(tag: TagDBModel?, position: Int) {
        presenterScope.launch {
            // A null tag ends the coroutine with no view update and no repository call.
            if (tag == null) return@launch

            // Only proceeds when the tag's encryption key is available
            if (!tagSyncInteractor.shouldPromptForKey(tag.encryptedWith)) {
                viewState.showOwnerOnlyAlert()
                return@launch
            }

            tagRepository.addTagToHost(tag)
            viewState.onTagDeleted(tag, position)
        }
    }

    fun validateAndShowTag(tag: TagDBModel?) {
        presenterScope.launch {
            if (tag == null) {
                return@launch
            }

            // Same gate as in addTagToHost: a false result shows the owner-only alert instead of
            // the edit dialog.
            if (!tagSyncInteractor.shouldPromptForKey(tag.encryptedWith)) {
                viewState.showOwnerOnlyAlert()
                return@launch
            }
            viewState.showEditTagDialog(tag)
        }
    }

    fun createTag(tagName: String, tags: List<TagDBModel>) {
        presenterScope.launch {
            // Copied so that the caller's list is not changed; the view gets this copy, with at
            // most one new tag appended.
            val updatedList = tags.toMutableList()
            when {
                tagName.isNotBlank() -> {
                    // Exact, case-sensitive title match: with a tag "Dev" present, entering "Dev"
                    // creates nothing but still updates the view and closes the dialog, while
                    // "dev" creates a new tag.
                    val createdTag = updatedList.find { tag -> tag.title == tagName }
                    if (createdTag == null) {
                        val tag = tagRepository.createTag(tagName)
                        updatedList.add(tag)
                    }
                    viewState.updateTags(updatedList)
                    viewState.setProgressVisible(true)
                    viewState.dismissEditDialog()
                }
                else -> viewState.showNameError(R.string.error_empty_tag_name)
            }
        }
    }

    fun renameTag(tagName: String, tags: List<TagDBModel>, tagToEdit: TagDBModel) {
        presenterScope.launch {
            when {
                tagName.isBlank() -> viewState.showNameError(R.string.error_empty_tag_name)
                // Compares against every title in the given list, including the title of tagToEdit
                // itself, so keeping the current title reports a duplicate.
                tags.find { tempTag -> tempTag.title == tagName } != null -> {
                    viewState.showNameError(R.string.error_duplicate_tag_name)
                }
                else -> {
                    val oldTag = tagToEdit
                    // Changes the passed-in model in place, so any holder of tagToEdit sees the
                    // new title even before the repository update returns.
                    oldTag.title = tagName
                    tagRepository.updateTag(oldTag)
                    viewState.onTagEdited(oldTag)
                    viewState.setProgressVisible(true)
                    viewState.dismissEditDialog()
                }
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onAddTagClick()
    }
}
