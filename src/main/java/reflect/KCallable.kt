/*
 * Describes something invokable by reflection, either with positional arguments or with a map of
 * arguments, and whose signature and modifiers can be inspected.
 */
package reflect

public interface KCallable<out R : Any> : KAnnotatedElement {
    public fun call(vararg args: Any?): R

    public fun callBy(args: Map<Any, Any?>): R

    public val parameters: List<Any>

    public val returnType: KType

    public val typeParameters: List<Any>

    public val visibility: KVisibility?

    public val isFinal: Boolean

    public val isOpen: Boolean

    public val isAbstract: Boolean

    public val isSuspend: Boolean
}
