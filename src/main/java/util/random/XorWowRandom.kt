/*
 * Generates each output by xorshifting five state words, rotating them down one slot and adding a
 * running addend. The constructor checks the state and discards 64 outputs before use.
 */
package util.random

import java.io.Serializable

/**
 * Xorwow random number generator: a xorshift over five state words plus a
 * running addend.
 */
internal class XorWowRandom internal constructor(
    private var x: Int,
    private var y: Int,
    private var z: Int,
    private var w: Int,
    private var v: Int,
    private var addend: Int
) : Random2(), Serializable {

    init {
        // An all-zero xorshift state would stay zero forever; the 64 warm-up calls mix weak seeds.
        require(x or y or z or w or v != 0) { "Initial state must have at least one non-zero element." }
        repeat(64) {
            nextInt2()
        }
    }

    /**
     * Constructs a XorWow random from two seed numbers.
     */
    constructor(seed1: Int, seed2: Int) : this(seed1, seed2, 0, 0, seed1.inv(), (seed1 shl 10) xor (seed2 ushr 4))

    override fun nextBits(bitCount: Int): Int = RandomUtils.takeUpperBits(nextInt2(), bitCount)

    /**
     * Shifts x through v down one slot and stores the new word in v. The addend grows by a fixed
     * step each call, wrapping on overflow.
     */
    override fun nextInt2(): Int {
        var t: Int = x
        t = t xor (t ushr 2)
        x = y
        y = z
        z = w
        val v0: Int = v
        w = v0
        t = t xor (t shl 1) xor v0 xor (v0 shl 4)
        v = t
        addend += 362437
        return t + addend
    }

    private companion object {
        private const val serialVersionUID: Long = 0L
    }
}
