/*
 * Converts to Long: a Number is converted by toLong, a string is parsed, and any failure or other
 * type gives null.
 */
package value.convert

class LongConverter : ValueConverter<Long>() {
    override fun convertValue(value: Any): Long? = when (value) {
        is Number -> value.toLong()
        is String -> toOrDefault(value)
        else -> null
    }

    override fun parseString(value: String): Long? = try {
        value.toLong()
    } catch (e: Throwable) {
        null
    }
}
