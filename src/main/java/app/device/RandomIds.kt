package app.device

import kotlin.random.Random

/**
 * Creator of random IDs
 */
object RandomIds {
  /** Returns a random number from 10,000,000 (inclusive) to 100,000,000 (exclusive). */
  @JvmStatic
  fun randomId(): Int {
    // The upper bound is exclusive, so IDs always have exactly eight digits.
    return Random.nextInt(10_000_000, 100_000_000)
  }
}
