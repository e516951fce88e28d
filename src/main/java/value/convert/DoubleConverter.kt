/*
 * Converts values to Double. Int and Long widen, strings parse, and other values parse their
 * toString; a parse failure yields null.
 */
package value.convert

class DoubleConverter : ValueConverter<Double>() {
    override fun convertValue(value: Any): Double? = when (value) {
        is Int -> value.toDouble()
        is Long -> value.toDouble()
        is String -> toOrDefault(value)
        else -> parseString(value.toString())
    }

    override fun parseString(value: String): Double? = try {
        value.toDouble()
    } catch (e: Throwable) {
        null
    }
}
