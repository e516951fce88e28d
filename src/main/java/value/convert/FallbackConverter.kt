/*
 * Parses a nullable key string; null input or result gives the default.
 */
package value.convert

interface FallbackConverter<T> {
    fun toOrDefault(key: String?, defaultValue: T? = null): T?
}
