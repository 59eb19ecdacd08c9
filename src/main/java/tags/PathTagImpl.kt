package tags

/** The tag of a path bar header; a new one stands for the root. */
class PathTagImpl : PathTag {
    override var id: Long? = null
}
