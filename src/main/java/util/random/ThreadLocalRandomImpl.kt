/*
 * Gives each thread its own lazily created java.util.Random, which ThreadRandomBase uses for every
 * draw.
 */
package util.random

import java.util.Random

/**
 * Keeps one java.util.Random per thread.
 */
internal class ThreadLocalRandomImpl : ThreadRandomBase() {

    private val threadRandom = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override fun currentRandom(): Random {
        return threadRandom.get()
    }

}
