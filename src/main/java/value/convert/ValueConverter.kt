/*
 * Base for typed converters. convertOrDefault sends non-null values to convertValue, and
 * toOrDefault sends strings to parseString; a null input or null result returns the default.
 */
package value.convert

abstract class ValueConverter<T> : FallbackConverter<T> {

    open fun convertOrDefault(value: Any?, defaultValue: T?): T? {
        return value?.let { convertValue(it) } ?: defaultValue
    }

    protected abstract fun convertValue(value: Any): T?

    override fun toOrDefault(key: String?, defaultValue: T?): T? {
        return key?.let { parseString(it) } ?: defaultValue
    }

    protected abstract fun parseString(value: String): T?
}
