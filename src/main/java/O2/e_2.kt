package O2

/**
 * A video tracking event: its name, pixel URL, offset in ms and whether it fires only once.
 */
interface e_2 {
    fun getEventName(): String
    fun b(): String
    fun d(): Long
    fun e(): Boolean
}
