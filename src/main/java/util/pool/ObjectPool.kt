package util.pool

import pooled.PooledItem

/**
 * A LIFO stack of instances: the last one released is the first one acquired. Not thread safe.
 */
open class ObjectPool {
    val kind: Int
    var size: Int = 0
    val items: Array<Any?>

    /**
     * Creates a pool that can hold a fixed maximum number of instances.
     *
     * @param maxSize The maximum number of instances allowed in the pool.
     * @throws IllegalArgumentException if the maxSize is <= 0
     */
    constructor(maxSize: Int) {
        // kind only records which constructor ran; both acquire branches pop the top item in the
        // same way.
        kind = 0
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        items = arrayOfNulls(maxSize)
    }

    /**
     * Creates a pool that can hold up to 256 instances.
     */
    constructor() {
        kind = 1
        items = arrayOfNulls(256)
    }


    /**
     * Acquires an instance from the pool. If there are no instances available, `null` is returned.
     *
     * This method is not thread safe.
     *
     * @return An instance from the pool, or `null`
     */
    fun acquire(): Any? {
        return when (kind) {
            0 -> {
                if (size > 0) {
                    val instance = items[--size]
                    // The slot is cleared so the pool keeps no reference to an instance it has
                    // handed out.
                    items[size] = null
                    instance
                } else {
                    null
                }
            }

            else -> if (size > 0) {
                val newIndex = size - 1
                val instance = items[newIndex]
                items[newIndex] = null
                size = newIndex
                instance
            } else {
                null
            }
        }
    }

    /**
     * Releases an instance back to the pool; it is dropped when the pool is full.
     *
     * This method is not thread safe.
     *
     * @param instance The instance to return to the pool.
     */
    fun release(instance: PooledItem) {
        // There is no duplicate check here, so releasing the same instance twice puts it in the
        // pool twice. When the pool is full the instance is dropped without notice.
        if (size < items.size) {
            items[size] = instance
            size++
        }
    }

    /**
     * Releases an instance back to the pool.
     *
     * @param instance The instance to return to the pool
     * @return `true` if the instance was added to the pool, `false` if the pool is full.
     * @throws IllegalStateException if the instance is already in the pool
     */
    fun releaseIfAbsent(instance: Any): Boolean {
        // Presence is decided by identity (===), not equals, and the scan costs O(size) on every
        // call.
        for (i in 0..<size) {
            if (items[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }

        if (size < items.size) {
            items[size++] = instance
            return true
        }

        return false
    }
}
