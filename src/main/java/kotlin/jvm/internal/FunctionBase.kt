package kotlin.jvm.internal

/**
 * A function with a known arity.
 */
public interface FunctionBase<out R> : Function<R> {
    /** Returns the arity of this function. */
    public val arity: Int
}
