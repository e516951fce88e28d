/*
 * Describes a class that reports its names and tests whether a value is its instance.
 */
package reflect

public interface KClass<T : Any> : KClassifier, KAnnotatedElement {
    public val simpleName: String?
    public val qualifiedName: String?

    public fun isInstance(value: Any?): Boolean

    public override fun hashCode(): Int
}
