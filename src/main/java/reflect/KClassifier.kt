package reflect

/**
 * What a type can be made from; KClass is one.
 */
public interface KClassifier
