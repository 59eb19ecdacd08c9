package tags

/** The tag of a header of a path bar: the group it opens, null for the root of all hosts. */
interface PathTag {
    var id: Long?
}
