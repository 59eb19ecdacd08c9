package app.database.sync

import app.di.ServiceContainer

/** Local identity rows, deleted through the API adapter so the next sync removes them remotely. */
class IdentityRepository {

    companion object {

        /** An id with no stored identity does nothing. */
        fun deleteById(id: Long) {
            val container = ServiceContainer.getInstance()
            container.identityDBAdapter.getItemByLocalId(id)?.let { container.identityApiAdapter.deleteItem(it) }
        }
    }
}
