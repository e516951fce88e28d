/*
 * A property read with two receivers, usable as a two-argument function and through its getter.
 */
package reflect

public interface KProperty2<D : Any, E : Any, out V : Any> : KProperty<V>, (D, E) -> V {
    public operator fun get(p1: D, p2: E): V

    public interface Getter<D : Any, E : Any, out V : Any> : KFunction<V>, (D, E) -> V

    public val getter: Getter<D, E, V>
}
