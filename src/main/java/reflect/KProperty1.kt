/*
 * A property read from one receiver, also callable as a one-argument function.
 */
package reflect

public interface KProperty1<T : Any, out V : Any> : KProperty<V>, (T) -> V {
    public operator fun get(receiver: T): V
}
