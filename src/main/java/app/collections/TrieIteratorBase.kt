package app.collections

/** A list iterator over [size] elements, now at [index]; subclasses fetch the elements. */
abstract class TrieIteratorBase(var index: Int, var size: Int) : ListIterator<Any?> {

    @JvmName("updateIndex")
    fun setIndex(value: Int) {
        index = value
    }

    @JvmName("updateSize")
    fun setSize(value: Int) {
        size = value
    }

    override fun hasNext(): Boolean = index < size

    override fun hasPrevious(): Boolean = index > 0

    override fun nextIndex(): Int = index

    override fun previousIndex(): Int = index - 1
}
