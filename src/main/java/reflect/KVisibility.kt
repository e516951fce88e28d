package reflect

/**
 * Declaration order sets ordinal and compareTo: PUBLIC is lowest and PRIVATE is highest.
 */
public enum class KVisibility {
    PUBLIC,

    /* Доступ внутри объявленного класса, либо в классе-наследнике */
    PROTECTED,

    /* Видимо лишь внутри объявленного модуля */
    INTERNAL,

    /* Доступ только внутри объявленного класса */
    PRIVATE;
}
