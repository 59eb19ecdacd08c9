package sorting

import app.hosts.sorting.SortType

/** The orders the host selection offers: newest first, or by name. */
sealed class HostSortType : SortType {
    data object ByDate : HostSortType()

    data object ByName : HostSortType()
}
