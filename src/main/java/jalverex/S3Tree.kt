package jalverex

import com.amazonaws.services.s3.model.S3ObjectSummary

/**
 * The objects of a bucket as a folder tree: each "/" in an object key opens a folder.
 */
class S3Tree {
    private val root = S3TreeNode("", true)

    fun root(): S3TreeNode = root

    /** True until an object is added. */
    fun isEmpty(): Boolean = root.children().isEmpty()

    /** Adds the object under its key; a key ending in "/" is a folder. */
    fun add(key: String, summary: S3ObjectSummary) {
        val parts = key.split("/")
        var node = root
        for ((index, part) in parts.withIndex()) {
            if (part.isEmpty()) continue
            val isLast = index == parts.size - 1
            node = node.child(part, !isLast)
            if (isLast) node.summary = summary
        }
    }
}

/** A folder or an object of an S3Tree. */
class S3TreeNode(private val name: String, private val directory: Boolean) {
    internal var summary: S3ObjectSummary? = null
    private val children = LinkedHashMap<String, S3TreeNode>()

    internal fun child(name: String, directory: Boolean): S3TreeNode =
        children.getOrPut(name) { S3TreeNode(name, directory) }

    fun name(): String = name

    fun isDirectory(): Boolean = directory

    fun children(): Collection<S3TreeNode> = children.values

    fun objectSummary(): S3ObjectSummary? = summary

    /** An object's size, or the sum of the sizes under a folder. */
    fun size(): Long = if (directory) children.values.sumOf { it.size() } else summary?.size ?: 0L

    /** The latest change of the object or of anything under the folder; null when none is known. */
    fun modificationDate(): java.util.Date? =
        summary?.lastModified ?: children.values.mapNotNull { it.modificationDate() }.maxOrNull()

    /** The node at the path below this one ("" is this node); null when there is none. */
    fun find(path: String): S3TreeNode? {
        var node: S3TreeNode = this
        for (part in path.split("/")) {
            if (part.isEmpty()) continue
            node = node.children[part] ?: return null
        }
        return node
    }
}
