package viewholders

/** The tag of a path item of the host selection: the group it opens (-1 for all hosts). */
class ConnectionViewHolder(val hostId: Long)
