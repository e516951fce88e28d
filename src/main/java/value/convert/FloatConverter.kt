/*
 * Converts values to Float. Int and Long widen, strings parse, and other values parse their
 * toString; a parse failure yields null.
 */
package value.convert

class FloatConverter : ValueConverter<Float>() {
    override fun convertValue(value: Any): Float? = when (value) {
        is Int -> value.toFloat()
        is Long -> value.toFloat()
        is String -> toOrDefault(value)
        else -> parseString(value.toString())
    }

    override fun parseString(value: String): Float? = try {
        value.toFloat()
    } catch (e: Throwable) {
        null
    }
}
