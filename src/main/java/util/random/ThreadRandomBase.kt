/*
 * Maps Random2 calls onto a java.util.Random, so nextIntBounded follows that class's rules,
 * including rejecting a non-positive bound. nextIntRanged keeps the base algorithm, drawing
 * through nextInt2.
 */
package util.random

import java.util.Random

/**
 * Random2 backed by the java.util.Random returned from currentRandom().
 */
internal abstract class ThreadRandomBase : Random2() {
    override fun nextBits(bitCount: Int): Int =
        RandomUtils.takeUpperBits(currentRandom().nextInt(), bitCount)

    override fun nextInt2(): Int = currentRandom().nextInt()

    override fun nextIntBounded(bound: Int): Int = currentRandom().nextInt(bound)

    override fun nextLong2(): Long = currentRandom().nextLong()

    abstract fun currentRandom(): Random
}
