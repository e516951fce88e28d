/*
 * Copies a collection into an array even if its size changes during iteration: the array is sized
 * from size, grown by about half whenever the iterator still has elements once it is full, and
 * trimmed when the iterator runs out early. The second overload fills the caller's array when it
 * is large enough and marks the end with a null.
 */
package kotlin.jvm.internal

/**
 * Copies the elements of a collection into an array.
 */
object CollectionToArray {
    private val EMPTY: Array<Any?> = arrayOfNulls(0)

    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            return EMPTY
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            return EMPTY
        }
        var resultSize = size
        var i = 0
        var result = arrayOfNulls<Any>(resultSize)
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                // check if there are more elements
                if (!iterator.hasNext()) return result
                // ushr binds looser than the arithmetic, so this is (i * 3 + 1) ushr 1: at i = 10
                // it gives 31 ushr 1 = 15. If wrapping leaves the size no larger than i, the cap
                // Int.MAX_VALUE - 2 is used, and reaching that cap throws OutOfMemoryError.
                resultSize = i * 3 + 1 ushr 1
                if (resultSize <= i) {
                    resultSize = Int.MAX_VALUE - 2
                    if (i >= Int.MAX_VALUE - 2) {
                        throw OutOfMemoryError()
                    }
                }
                result = result.copyOf(resultSize)
            } else {
                if (!iterator.hasNext()) {
                    return result.copyOf(i)
                }
            }
        }
    }

    @JvmStatic
    fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
        if (array == null) throw NullPointerException()
        val size = collection.size
        if (size == 0) {
            if (array.isNotEmpty()) {
                array[0] = null
            }
            return array
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (array.isNotEmpty()) {
                array[0] = null
            }
            return array
        }
        var resultSize = size
        var i = 0
        // A too-small array is replaced by a new one with the same component type, so the result
        // keeps the caller's element type.
        var result: Array<Any?> = if (size <= array.size) array else java.lang.reflect.Array.newInstance(
            array.javaClass.componentType,
            size
        ) as Array<Any?>
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                // check if there are more elements
                if (!iterator.hasNext()) return result
                resultSize = i * 3 + 1 ushr 1
                if (resultSize <= i) {
                    resultSize = Int.MAX_VALUE - 2
                    if (i >= Int.MAX_VALUE - 2) {
                        throw OutOfMemoryError()
                    }
                }
                result = result.copyOf(resultSize)
            } else {
                if (!iterator.hasNext()) {
                    // Only the caller's own array gets the terminating null; an array allocated
                    // here is trimmed to i instead.
                    if (result === array) {
                        array[i] = null // null-terminated
                    } else {
                        return result.copyOf(i)
                    }
                    return array
                }
            }
        }
    }

}
