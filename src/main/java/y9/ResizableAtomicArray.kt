package y9

import java.util.concurrent.atomic.AtomicReferenceArray

class ResizableAtomicArray<T : Any>(initialCapacity: Int) {

    @Volatile
    private var array = AtomicReferenceArray<T?>(initialCapacity)

    fun currentLength(): Int = array.length()

    fun get(index: Int): T? {
        val curArray = this.array // volatile read
        // Indexes past the current length read as null instead of throwing.
        return if (index < curArray.length()) curArray[index] else null
    }

    fun set(index: Int, element: T?) {
        val curArray = array // volatile read
        val oldSize = curArray.length()
        if (index < oldSize) {
            curArray[index] = element
            return
        }
        val newSize = (index + 1).coerceAtLeast(oldSize * 2)
        val newArray = AtomicReferenceArray<T?>(newSize)
        for (i in 0 until oldSize) newArray[i] = curArray[i]
        newArray[index] = element
        // The filled copy is published last, so get() never sees a partly copied array.
        array = newArray // volatile write
    }
}
