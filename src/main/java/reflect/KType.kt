/*
 * Represents a type and declares no members beyond those of KAnnotatedElement.
 */
package reflect

public interface KType : KAnnotatedElement
