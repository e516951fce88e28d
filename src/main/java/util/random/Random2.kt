/*
 * Random source whose only required primitive is nextBits; bounded ints and longs are built from
 * 32-bit draws. The companion Default forwards every call to a platform-supplied implementation
 * fetched once. It serializes through a proxy whose readResolve returns Default, so
 * deserialization yields the same singleton.
 */
package util.random

import java.io.InvalidObjectException
import java.io.ObjectInputStream
import java.io.Serializable
import platform.PlatformRandomSource

public abstract class Random2 {

    public abstract fun nextBits(bitCount: Int): Int

    public open fun nextInt2(): Int = nextBits(32)

    public open fun nextIntBounded(bound: Int): Int = nextIntRanged(0, bound)

    public open fun nextIntRanged(from: Int, until: Int): Int {
        RandomUtils.checkRange(from, until)

        val range = until - from

        // Int.MIN_VALUE means the span overflowed at exactly 2^31. A power-of-two range takes its
        // value straight from nextBits.
        if (range > 0 || range == Int.MIN_VALUE) {
            if ((range and -range) == range) {
                return from + nextBits(RandomUtils.log2(range))
            }

            // Rejection sampling on a non-negative 31-bit value: for range 3, rnd Int.MAX_VALUE
            // gives result 1, and rnd - result + 2 overflows negative, so that partial last block
            // is redrawn.
            while (true) {
                val rnd = nextInt2() ushr 1
                val result = rnd % range
                if (rnd - result + (range - 1) >= 0) {
                    return from + result
                }
            }
        } else {
            // A negative range means the span exceeds 2^31, so full ints are drawn until one lands
            // in [from, until).
            while (true) {
                val rnd = nextInt2()
                if (from <= rnd && rnd < until) {
                    return rnd
                }
            }
        }
    }

    public open fun nextLong2(): Long {
        val high = nextInt2().toLong() shl 32
        val low = nextInt2().toLong()
        return high + low
    }

    public companion object Default : Random2(), Serializable {
        /**
         * Obtained once when Default initializes and used by every override below.
         */
        private val implStore = PlatformRandomSource.instance.defaultImpl()

        /**
         * writeReplace substitutes the proxy, and direct deserialization of Default throws.
         */
        private fun writeReplace(): Any = SerializedForm
        private fun readObject(input: ObjectInputStream): Unit = throw InvalidObjectException("Deserialization is supported via proxy only")

        private object SerializedForm : Serializable {
            private const val serialVersionUID: Long = 0

            private fun readResolve(): Any = Default
        }

        public override fun nextInt2(): Int = implStore.nextInt2()

        public override fun nextIntBounded(bound: Int): Int = implStore.nextIntBounded(bound)

        public override fun nextIntRanged(from: Int, until: Int): Int = implStore.nextIntRanged(from, until)

        public override fun nextLong2(): Long = implStore.nextLong2()

        public override fun nextBits(bitCount: Int): Int = implStore.nextBits(bitCount)
    }
}
