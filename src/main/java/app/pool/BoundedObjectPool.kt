package app.pool

/**
 * Object pool with fixed size
 * Not thread-safe, so should be used with care
 * :param maxSize: max object pool capacity
 */
open class BoundedObjectPool(maxSize: Int) : androidx.core.util.Pools.Pool<Any> {
    /**
     * Number of pooled instances; slots at indices below size are filled, the rest are null.
     */
    private var size = 0
    private val items: Array<in Any?>

    init {
        require(maxSize > 0) { "The max pool size must be > 0" }
        items = arrayOfNulls(maxSize)
    }

    // Pooled instances are compared by reference, not by equals()
    private operator fun contains(instance: Any): Boolean =
        items.take(size).any { it === instance }

    /**
     * Returns false when the pool is full so the caller can drop the instance; a duplicate release
     * throws instead of storing it twice.
     */
    override fun release(instance: Any): Boolean {
        if (instance in this)
            throw IllegalStateException("Already in the pool!")
        if (size < items.size) {
            items[size] = instance
            ++size
            return true
        }
        return false
    }

    /**
     * LIFO: hands out the most recently released instance, or null when the pool is empty.
     */
    override fun acquire(): Any? {
        if (size > 0) {
            val item = items[size - 1]
            // Clearing the slot keeps the pool from holding a reference to an object it no longer
            // owns.
            items[size - 1] = null
            --size
            return item
        }
        return null
    }
}
