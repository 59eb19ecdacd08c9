/*
 * Walks a trie of nested arrays with 32 slots per node. It keeps the node at each level in path,
 * so next and previous rebuild only the levels whose index segment rolled over.
 */
package app.collections

class TrieIterator(root: Array<Any?>, index: Int, size: Int, private var depth: Int) :
    TrieIteratorBase(index, size) {

    /**
     * path[0] is the root and path[depth - 1] is the leaf array that holds the current element.
     */
    private var path = arrayOfNulls<Any?>(depth)
    /**
     * True when index equals size; path then points at the last element instead of at index.
     */
    private var leafReached = false

    init {
        path[0] = root
        leafReached = index == size
        // At the right edge the path is built for the last element
        resetPath(index - if (leafReached) 1 else 0, 1)
    }

    /**
     * The low five bits of index pick the slot inside the leaf array.
     */
    private fun currentElement(): Any = (path[depth - 1] as Array<Any>)[index and 31]

    private fun resetPath(index: Int, startLevel: Int) {
        for (level in startLevel until depth) {
            val shift = (depth - level) * 5
            path[level] = (path[level - 1] as Array<Any>)[TrieUtils.indexSegment(index, shift)]
        }
    }

    private fun alignPath(target: Int) {
        var levelsToAlign = 0
        // Counts consecutive index segments from shift 0 that equal target: 0 after moving
        // forward, 31 after moving back, meaning those levels crossed into a new child.
        while (TrieUtils.indexSegment(index, levelsToAlign) == target) {
            levelsToAlign += 5
        }
        if (levelsToAlign > 0) {
            resetPath(index, depth - 1 - levelsToAlign / 5 + 1)
        }
    }

    override fun next(): Any? {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val result = currentElement()
        setIndex(index + 1)
        // At the end the path stays on the last element, so a later previous can return it without
        // rebuilding.
        if (index == size) {
            leafReached = true
            return result
        }
        alignPath(0)
        return result
    }

    override fun previous(): Any? {
        if (!hasPrevious()) {
            throw NoSuchElementException()
        }
        setIndex(index - 1)
        if (leafReached) {
            // don't compute path, we are at leaf
            leafReached = false
            return currentElement()
        }
        alignPath(31)
        return currentElement()
    }

    fun reset(root: Array<Any?>, index: Int, size: Int, depth: Int) {
        setIndex(index)
        setSize(size)
        this.depth = depth
        // The buffer only grows, so a shallower trie reuses the larger array.
        if (path.size < depth) {
            path = arrayOfNulls<Any?>(depth)
        }

        path[0] = root
        leafReached = index == size

        resetPath(index - if (leafReached) 1 else 0, 1)
    }

}
