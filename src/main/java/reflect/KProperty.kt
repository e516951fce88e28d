package reflect

/**
 * A property; KProperty1 and KProperty2 add its receivers.
 */
public interface KProperty<out V : Any> : KCallable<V>
