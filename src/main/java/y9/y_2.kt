package y9

import java.util.concurrent.atomic.AtomicReferenceArray

class y_2<T : Any>(initialCapacity: Int) {

    @Volatile
    private var array = AtomicReferenceArray<T?>(initialCapacity)

    fun a(): Int = array.length()

    fun b(index: Int): T? {
        val a = this.array // volatile read
        // Indexes past the current length read as null instead of throwing.
        return if (index < a.length()) a[index] else null
    }

    fun c(index: Int, element: T?) {
        val a = array // volatile read
        val oldSize = a.length()
        if (index < oldSize) {
            a[index] = element
            return
        }
        val newSize = (index + 1).coerceAtLeast(oldSize * 2)
        val b = AtomicReferenceArray<T?>(newSize)
        for (i in 0 until oldSize) b[i] = a[i]
        b[index] = element
        // The filled copy is published last, so b() never sees a partly copied array.
        array = b // volatile write
    }
}
