/*
 * Extends a callable with function-only modifiers and makes it usable as an ordinary Function.
 */
package reflect

public interface KFunction<out R : Any> : KCallable<R>, Function<R> {
    public val isInfix: Boolean
    public val isOperator: Boolean
    public override val isSuspend: Boolean

    public val isInline: Boolean
    public val isExternal: Boolean
}
