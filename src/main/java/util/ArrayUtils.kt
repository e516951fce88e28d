package util

/**
 * Helpers for sorted primitive arrays and array sizing.
 */
object ArrayUtils {
    @JvmField
    val EMPTY_OBJECTS = arrayOfNulls<Any>(0)
    @JvmField
    val EMPTY_INTS = IntArray(0)
    @JvmField
    val EMPTY_LONGS = LongArray(0)

    /**
     * Binary search over the first [size] elements of a sorted array. Returns the index of
     * [value] if found, otherwise ~(i), where i is the index at which [value] would be inserted.
     */
    @JvmStatic
    fun binarySearchInt(array: IntArray, size: Int, value: Int): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            // The unsigned shift keeps mid non-negative even if lo + hi exceeds Int.MAX_VALUE.
            val mid = lo + hi ushr 1
            val midVal = array[mid]
            if (midVal < value) {
                lo = mid + 1
            } else if (midVal <= value) {
                return mid
            } else {
                hi = mid - 1
            }
        }
        // Returns -(lo + 1), which is always negative, so a result >= 0 means the value was found.
        // Searching for 5 in [1, 3, 7] gives lo = 2 and returns -3.
        return lo.inv()
    }

    /**
     * Binary search over the first [size] elements of a sorted array. Returns the index of
     * [value] if found, otherwise ~(i), where i is the index at which [value] would be inserted.
     */
    @JvmStatic
    fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            val mid = lo + hi ushr 1
            val midVal = array[mid]
            if (midVal < value) {
                lo = mid + 1
            } else if (midVal <= value) {
                return mid
            } else {
                hi = mid - 1
            }
        }
        return lo.inv()
    }

    @JvmStatic
    fun areEqual(o1: Any?, o2: Any?): Boolean {
        return o1 == o2
    }

    @JvmStatic
    fun idealByteArraySize(need: Int): Int {
        // Rounds up to a power of two minus 12: need 20 gives 20, and need 21 gives 52. A need
        // that fits no candidate is returned unchanged.
        for (i in 4..31) if (need <= (1 shl i) - 12) return (1 shl i) - 12
        return need
    }

    @JvmStatic
    fun idealIntArraySize(need: Int): Int {
        // Sizes in bytes, then converts back: 6 ints are 24 bytes, which rounds to 52 bytes,
        // giving 13.
        return idealByteArraySize(need * 4) / 4
    }

    @JvmStatic
    fun idealLongArraySize(need: Int): Int {
        return idealByteArraySize(need * 8) / 8
    }
}
