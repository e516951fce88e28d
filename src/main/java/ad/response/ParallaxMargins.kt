/*
 * Integer margins for four sides, zero by default, that can be combined with +.
 */
package ad.response

data class ParallaxMargins(
	val left: Int = 0,
	val top: Int = 0,
	val right: Int = 0,
	val bottom: Int = 0
) {
	/**
	 * Adds each side on its own, so a left of 4 plus a left of 6 gives a left of 10.
	 */
	operator fun plus(otherMargins: ParallaxMargins): ParallaxMargins {
		return ParallaxMargins(
			left + otherMargins.left,
			top + otherMargins.top,
			right + otherMargins.right,
			bottom + otherMargins.bottom
		)
	}

	override fun toString(): String {
		return "SASParallaxMargins(left=$left, top=$top, right=$right, bottom=$bottom)"
	}
}
