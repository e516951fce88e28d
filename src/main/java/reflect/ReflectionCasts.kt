/*
 * Casts a value to this class's type, throwing ClassCastException with the qualified name when
 * isInstance rejects it.
 */
package reflect

public inline fun <T : Any> KClass<T>.cast(value: Any?): T {
    if (!isInstance(value)) {
        throw ClassCastException("Value cannot be cast to " + qualifiedName)
    }
    @Suppress("UNCHECKED_CAST")
    return value as T
}
