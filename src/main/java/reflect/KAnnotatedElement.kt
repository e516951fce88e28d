package reflect

/**
 * An element that can carry annotations; KCallable, KClass and KType build on it.
 */
public interface KAnnotatedElement
