/*
 * Describes a service binding by its name and its function list.
 */
package zipline

interface ServiceBinding<T : ZiplineService> {
  val name: String
  val functions: List<ZiplineFunction<T>>
}
