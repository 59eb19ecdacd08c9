/*
 * Collects the database ids of groups whose isShared flag is set, deduplicated into a set.
 */
package groups

import app.sync2.GroupTreeRepository

class SharedGroupIdsProvider(
    private val groupDBRepository: GroupTreeRepository,
) {

    suspend fun loadSharedGroupIds(): Set<Long> {
        return groupDBRepository.getSharedGroups()
            .filter { it.isShared }
            .map { it.idInDatabase }
            .toSet()
    }

}
