package targeting

/**
 * Request targeting; dsa is the DSA requirement sent in the ad call.
 */
class Targeting(val dsa: Any)
