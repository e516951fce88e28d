/*
 * Converts to Int: a Number is converted by toInt, a string is parsed, and any failure or other
 * type gives null.
 */
package value.convert

class IntConverter : ValueConverter<Int>() {
    override fun convertValue(value: Any): Int? = when (value) {
        is Number -> value.toInt()
        is String -> toOrDefault(value)
        else -> null
    }

    override fun parseString(value: String): Int? = try {
        value.toInt()
    } catch (e: Throwable) {
        null
    }
}
