/*
 * Turns any value into its string form; strings parse to themselves.
 */
package value.convert

class StringConverter : ValueConverter<String>() {
    override fun convertValue(value: Any): String? = "$value"
    override fun parseString(value: String): String? = value
}
