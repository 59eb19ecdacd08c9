package app.hosts.sorting

/** An order of a hosts list. */
interface SortType
