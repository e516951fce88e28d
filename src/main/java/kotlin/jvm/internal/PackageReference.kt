/*
 * Names a package by its JVM class; equality and hashing use only jClass, so moduleName never
 * affects comparison.
 */
package kotlin.jvm.internal

public class PackageReference(
    public override val jClass: Class<*>,
    private val moduleName: String
) : ClassBasedDeclarationContainer {
    override fun equals(other: Any?): Boolean =
        other is PackageReference && jClass == other.jClass

    override fun hashCode(): Int =
        jClass.hashCode()

    override fun toString(): String =
        "$jClass (Kotlin reflection is not available)"
}
