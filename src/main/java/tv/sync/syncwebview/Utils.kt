package tv.sync.syncwebview

object Utils {
    /**
     * Null when the density is not a positive number.
     */
    fun pxToDp(px: Int, density: Float): Int? = if (density > 0) Math.round(px / density) else null
}
